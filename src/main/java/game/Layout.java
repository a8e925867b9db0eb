/*
 * Holds the shared look of the toolkit: colours, sizes and the drawing routines that widgets call
 * from their paint methods, all drawing through the shared Display2.graphics. The static block
 * registers the class with Static and calls cinitclone, which sets the default skin; setTheme then
 * overrides some of those colours, and drawDialog and attach branch on themeId. Callers must
 * translate the graphics to the widget's origin before calling the per-widget routines, because
 * those routines draw from 0,0 and use the widget's width and height. setStatus and setActive
 * first move the translation back to the screen origin themselves.
 */
package game;

public final class Layout {
   public static int backgroundColor;
   public static int selectedTopColor;
   public static int lineColor;
   public static int borderColor;
   public static int shadowColor;
   private static int focusColor;
   private static int focusFillColor;
   public static int panelColor;
   public static int dimTextColor;
   public static int darkColor;
   public static int gradientTop;
   public static int gradientBottom;
   public static int blackColor;
   public static int secondaryColor;
   public static int whiteColor;
   public static int pressedBottomColor;
   public static int pressedTopColor;
   public static int rowHeight;
   public static int margin;
   public static int lineHeight;
   public static int buttonHeight;
   public static int spacing;
   public static int gap;
   public static int arcSize;
   public static byte themeId;

   static {
      Static.regClass(30);
      cinitclone();
   }

   // Switches to the alternate skin; the argument is not used.
   public static void setTheme(byte theme) {
      // Only five colours change here; every other value keeps what cinitclone gave it, and
      // calling cinitclone afterwards restores those five but leaves themeId at 1.
      themeId = 1;
      borderColor = 1160191;
      blackColor = 16777215;
      secondaryColor = 8955067;
      whiteColor = 0;
      shadowColor = 2238512;
   }

   public static void setStatus(String title) {
      // Undoes whatever translation the last widget left, so that the title bar is drawn in screen
      // coordinates.
      Display2.graphics.translate(-Display2.graphics.getTranslateX(), -Display2.graphics.getTranslateY());
      Display2.graphics.setClip(0, 0, Display2.width, margin);
      ImageCache.drawCachedRect(
         Display2.graphics, gradientTop, gradientBottom, 0, 0, Display2.width, margin, false
      );
      Display2.graphics.setColor(lineColor);
      Display2.graphics.drawLine(0, margin - 1, Display2.width, margin - 1);
      // The y is (margin - fontHeight) >> 1, because subtraction binds tighter than the shift:
      // with margin 20 and a 14-pixel font the title's top sits at 3, centred in the bar. Anchor
      // 17 is TOP|HCENTER around Display2.centerX.
      Resources.font
         .drawString(Display2.graphics, title, Display2.centerX, margin - Resources.font.getHeight() >> 1, 17);
   }

   public static void setActive(NavigableScreen screen) {
      Display2.graphics.translate(-Display2.graphics.getTranslateX(), -Display2.graphics.getTranslateY());
      Display2.graphics.setClip(0, 0, Display2.width, Display2.height);
      // The background strip is drawn at the top of the soft-key bar, but only when the screen is
      // not waiting for a full redraw.
      if (NavigableScreen.backgroundImage != null && !screen.needsRedraw) {
         Display2.graphics
            .drawImage(NavigableScreen.backgroundImage, 0, Display2.height - buttonHeight + 1, 20);
      }

      // Soft keys are chosen in order of precedence: an open menu shows only its left and right
      // commands; otherwise a popup shows its focused child's commands, or its own when nothing in
      // it is focused.
      if (screen.menu != null) {
         drawSoftKeys(screen.theme, screen.menu.leftCommand, null, screen.menu.rightCommand);
      } else {
         Widget item;
         if (NavigableScreen.currentPopup != null) {
            if ((item = NavigableScreen.currentPopup.getFocusedChild(true)) == null) {
               drawSoftKeys(
                  screen.theme,
                  NavigableScreen.currentPopup.leftCommand,
                  NavigableScreen.currentPopup.command,
                  NavigableScreen.currentPopup.rightCommand
               );
               return;
            }

            drawSoftKeys(screen.theme, item.getLeftCommand(), item.getCenterCommand(), item.getRightCommand());
         } else if (screen.getActiveContainer() != null) {
            // With an active container, the focused root component's commands are shown, and each
            // one that is null falls back to the screen's own command in the same position.
            item = screen.getRootComponent(true);
            Command2 left = item.getLeftCommand();
            Command2 middle = item.getCenterCommand();
            Command2 right = item.getRightCommand();
            drawSoftKeys(
               screen.theme,
               screen.menu == null && left == null ? screen.leftCommand : left,
               screen.menu == null && middle == null ? screen.centerCommand : middle,
               screen.menu == null && right == null ? screen.rightCommand : right
            );
         } else {
            drawSoftKeys(screen.theme, screen.leftCommand, screen.centerCommand, screen.rightCommand);
         }
      }
   }

   /**
    * The font argument draws the labels, but vertical centring always uses the height of
    * Resources.font. Anchors: 6 is VCENTER|LEFT, 3 is VCENTER|HCENTER, 20 is TOP|LEFT, 17 is
    * TOP|HCENTER and 24 is TOP|RIGHT. A command with an icon shows the icon in place of its label.
    */
   private static void drawSoftKeys(Font font, Command2 left, Command2 middle, Command2 right) {
      if (left != null) {
         if (left.icon != null) {
            Display2.graphics
               .drawImage(left.icon, gap, Display2.height - buttonHeight + (gap >> 1), 6);
         } else {
            // The y is ((buttonHeight - fontHeight) >> 1) + height - buttonHeight: with
            // buttonHeight 20 and a 14-pixel font on a 320-pixel screen the label's top sits at
            // 303.
            font.drawString(
               Display2.graphics,
               left.label,
               gap,
               (buttonHeight - Resources.font.getHeight() >> 1) + Display2.height - buttonHeight,
               20
            );
         }
      }

      if (middle != null) {
         if (middle.icon != null) {
            Display2.graphics
               .drawImage(middle.icon, Display2.centerX, Display2.height - buttonHeight + (gap >> 1), 3);
         } else {
            font.drawString(
               Display2.graphics,
               middle.label,
               Display2.centerX,
               (buttonHeight - Resources.font.getHeight() >> 1) + Display2.height - buttonHeight,
               17
            );
         }
      }

      if (right != null) {
         if (right.icon != null) {
            Display2.graphics
               .drawImage(
                  right.icon,
                  Display2.width - gap,
                  Display2.height - buttonHeight + (gap >> 1),
                  24
               );
         } else {
            font.drawString(
               Display2.graphics,
               right.label,
               Display2.width - gap,
               (buttonHeight - Resources.font.getHeight() >> 1) + Display2.height - buttonHeight,
               24
            );
         }
      }
   }

   public static void drawFrame(int x, int y, int width, int height) {
      // Translates to the frame's corner so that the rings and corner pieces use local
      // coordinates; the translation is undone at the end.
      Display2.graphics.translate(x, y);
      Display2.graphics.setColor(3033945);
      Display2.graphics.drawRoundRect(0, 0, width - 1, height - 1, 12, 12);
      Display2.graphics.setColor(0xffffff);
      Display2.graphics.drawRoundRect(1, 1, width - 3, height - 3, 9, 9);
      // Each corner is a 5x5 cell of Resources.frameCorners (top-left, top-right, bottom-left,
      // bottom-right cells in that order) pasted over the rounded corners. Transform 0 means no
      // rotation, and anchor 0 is treated as TOP|LEFT.
      Display2.graphics.drawRegion(Resources.frameCorners, 0, 0, 5, 5, 0, 0, 0, 0);
      Display2.graphics.drawRegion(Resources.frameCorners, 5, 0, 5, 5, 0, width - 5, 0, 0);
      Display2.graphics.drawRegion(Resources.frameCorners, 0, 5, 5, 5, 0, 0, height - 5, 0);
      Display2.graphics.drawRegion(Resources.frameCorners, 5, 5, 5, 5, 0, width - 5, height - 5, 0);
      Display2.graphics.translate(-x, -y);
   }

   public static void drawDialog(BaseScreen screen) {
      if (themeId == 0) {
         Display2.graphics.setColor(backgroundColor);
         Display2.graphics.fillRect(3, 3, screen.width - 6, screen.height - 6);
      } else {
         Display2.graphics.setColor(4945818);
         Display2.graphics.fillRect(2, 2, screen.width - 4, screen.height - 4);
      }
   }

   public static void drawButton(IconItem frame) {
      if (frame.pressed) {
         // A colour counts as set only when its top byte is non-zero: 0xFF00AA00 >>> 24 is 255, so
         // it is used, while 0x0000AA00 gives 0 and the gradient is drawn instead. Pressed takes
         // precedence over focused.
         if (frame.selectedColor >>> 24 != 0) {
            Display2.graphics.setColor(frame.selectedColor);
            Display2.graphics.fillRoundRect(0, 0, frame.width - 1, frame.height - 1, 6, 6);
         } else {
            ImageCache.drawCachedRect(
               Display2.graphics, pressedTopColor, pressedBottomColor, 1, 1, frame.width - 2, frame.height - 2, false
            );
         }
      } else if (frame.focused && frame.buttonType == 0) {
         if (frame.selectedColor >>> 24 != 0) {
            Display2.graphics.setColor(frame.selectedColor);
            Display2.graphics.fillRoundRect(0, 0, frame.width - 1, frame.height - 1, 6, 6);
         } else {
            ImageCache.drawCachedRect(
               Display2.graphics, focusColor, focusFillColor, 1, 1, frame.width - 2, frame.height - 2, false
            );
         }
      } else if (frame.normalColor >>> 24 != 0) {
         Display2.graphics.setColor(frame.normalColor);
         Display2.graphics.fillRoundRect(0, 0, frame.width - 1, frame.height - 1, 6, 6);
      }
   }

   public static void drawBorder(IconItem frame) {
      // A frame with border 0 gets no outline. The outer ring uses highlightColor when its top
      // byte is set, and the inner ring turns to borderColor while pressed.
      if (frame.border > 0) {
         if (frame.highlightColor >>> 24 != 0) {
            Display2.graphics.setColor(frame.highlightColor);
         } else {
            Display2.graphics.setColor(1917064);
         }

         Display2.graphics.drawRoundRect(0, 0, frame.width - 1, frame.height - 1, 6, 6);
         if (frame.pressed) {
            Display2.graphics.setColor(borderColor);
         } else {
            Display2.graphics.setColor(lineColor);
         }

         Display2.graphics.drawRoundRect(1, 1, frame.width - 3, frame.height - 3, 6, 6);
      }
   }

   public static void drawCheck(IconItem frame) {
      // Only button types 1 and 2 show the check, and only when checked and an icon exists. The x
      // is (contentWidth - frameWidth) >> 1, which centres one frame of the icon.
      if ((frame.buttonType == 1 || frame.buttonType == 2) && frame.checked && frame.icon != null) {
         frame.icon.drawRegionFrame(Display2.graphics, 2, 1, frame.contentSize.width - frame.icon.frameWidth >> 1, 0, 20);
      }
   }

   public static void drawTab(InputField field) {
      if (field.focused) {
         Display2.graphics.setColor(borderColor);
      } else {
         Display2.graphics.setColor(lineColor);
      }

      // With a label the outline starts at labelWidth, so the label that InputField paints at x 0
      // stays outside the box.
      if (field.labelWidth == 0) {
         Display2.graphics.drawRoundRect(0, 0, field.width - 1, field.height - 1, arcSize, arcSize);
      } else {
         Display2.graphics
            .drawRoundRect(
               0 + field.labelWidth, 0, field.width - 1 - field.labelWidth, field.height - 1, arcSize, arcSize
            );
      }
   }

   public static void drawListItemBackground(Panel item) {
      // Pressed wins over focused; a row that is neither gets no background here.
      if (item.pressed) {
         ImageCache.drawCachedRect(
            Display2.graphics, pressedTopColor, pressedBottomColor, 0, 0, item.width - 1, item.height - 1, false
         );
      } else if (item.focused) {
         ImageCache.drawCachedRect(
            Display2.graphics, focusColor, focusFillColor, 0, 0, item.width - 1, item.height - 1, false
         );
      }
   }

   public static void drawListItemDecor(Panel item) {
      Display2.graphics.setColor(5592405);
      Display2.graphics.drawLine(0, 0, item.width - 1, 0);
      // The top separator line is always drawn; the rounded outline is added only for the focused
      // row.
      if (item.focused) {
         Display2.graphics.setColor(borderColor);
         Display2.graphics.drawRoundRect(0, 0, item.width - 1, item.height - 1, arcSize, arcSize);
      }
   }

   public static void attach(MenuList menu) {
      // The default skin draws two rings inset from the edge, while the alternate skin adds a
      // third ring on the outermost pixel.
      if (themeId == 0) {
         Display2.graphics.setColor(borderColor);
         Display2.graphics.drawRoundRect(1, 1, menu.width - 3, menu.height - 3, 4, 4);
         Display2.graphics.setColor(1382431);
         Display2.graphics.drawRoundRect(2, 2, menu.width - 5, menu.height - 5, 3, 3);
         Display2.graphics.setColor(borderColor);
      } else {
         Display2.graphics.setColor(2178663);
         Display2.graphics.drawRoundRect(0, 0, menu.width - 1, menu.height - 1, 6, 6);
         Display2.graphics.setColor(5929900);
         Display2.graphics.drawRoundRect(1, 1, menu.width - 3, menu.height - 3, 4, 4);
         Display2.graphics.setColor(1382431);
         Display2.graphics.drawRoundRect(2, 2, menu.width - 5, menu.height - 5, 3, 3);
      }
   }

   public static void paintPopup(MenuList menu) {
      Display2.graphics.setColor(shadowColor);
      Display2.graphics.fillRoundRect(0, 0, menu.width - 1, menu.height - 1, 6, 6);
   }

   public static void drawScrollBar(Widget item) {
      // The bar is drawn only while scrollY differs from scrollPos or the item is being dragged.
      // The clip is shrunk by the border on each side so that the thumb stays inside it.
      if (item.scrollY != item.scrollPos || item.dragging) {
         Display2.graphics
            .setClip(
               Display2.graphics.getClipX() + item.border,
               Display2.graphics.getClipY() + item.border,
               Display2.graphics.getClipWidth() - (item.border << 1),
               Display2.graphics.getClipHeight() - (item.border << 1)
            );
         Display2.graphics.setColor(201059015);
         Display2.graphics
            .fillRoundRect(item.width - 4 - item.border, item.thumbY, 4, item.thumbHeight, 4, 4);
         Display2.graphics.setColor(14582307);
         Display2.graphics
            .fillRect(item.width - 3 - item.border, item.thumbY + 2, 2, item.thumbHeight - 4);
         // setClip replaces the clip rather than intersecting it, so growing it back by the same
         // border restores the clip the caller had.
         Display2.graphics
            .setClip(
               Display2.graphics.getClipX() - item.border,
               Display2.graphics.getClipY() - item.border,
               Display2.graphics.getClipWidth() + (item.border << 1),
               Display2.graphics.getClipHeight() + (item.border << 1)
            );
      }
   }

   /**
    * Registered as the class's initialiser, this sets the default skin and sizes. It does not
    * touch themeId, so a theme set earlier keeps that value.
    */
   public static void cinitclone() {
      backgroundColor = 655874;
      selectedTopColor = 2437173;
      lineColor = 11184810;
      borderColor = 7564651;
      shadowColor = 4473924;
      focusColor = 204616242;
      focusFillColor = 6316128;
      panelColor = 16711680;
      dimTextColor = 6710886;
      darkColor = 2236962;
      gradientTop = 3176941;
      gradientBottom = 4687853;
      blackColor = 0;
      secondaryColor = 5378829;
      whiteColor = 16777215;
      pressedBottomColor = 16748544;
      pressedTopColor = 16433664;
      rowHeight = 40;
      margin = 20;
      lineHeight = 20;
      buttonHeight = 20;
      spacing = 8;
      gap = 3;
      arcSize = 6;
   }

   /**
    * Zeroes every field, themeId included, so the defaults come back only when cinitclone runs
    * again.
    */
   public static void clears() {
      backgroundColor = 0;
      selectedTopColor = 0;
      lineColor = 0;
      borderColor = 0;
      shadowColor = 0;
      focusColor = 0;
      focusFillColor = 0;
      panelColor = 0;
      dimTextColor = 0;
      darkColor = 0;
      gradientTop = 0;
      gradientBottom = 0;
      blackColor = 0;
      secondaryColor = 0;
      whiteColor = 0;
      pressedBottomColor = 0;
      pressedTopColor = 0;
      rowHeight = 0;
      margin = 0;
      lineHeight = 0;
      buttonHeight = 0;
      spacing = 0;
      gap = 0;
      arcSize = 0;
      themeId = 0;
   }
}
