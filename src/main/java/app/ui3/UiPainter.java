package app.ui3;

public final class UiPainter {
   public static int panelColor;
   public static int borderColor;
   public static int lineColor;
   public static int highlightColor;
   public static int shadowColor;
   private static int focusColor;
   private static int focusFillColor;
   public static int errorColor;
   public static int dimTextColor;
   public static int darkColor;
   private static int bgImageX;
   private static int bgImageY;
   public static int blackColor;
   public static int secondaryColor;
   public static int whiteColor;
   public static int warnColor;
   public static int warnFillColor;
   public static int itemHeight;
   public static int barHeight;
   public static int margin;
   public static int topHeight;
   public static int gap;
   public static int padding;
   public static int cornerRadius;
   public static byte skinMode;

   static {
      Static.regClass(30);
      initConstants();
   }

   // Switches to the alternate skin; the argument is not used.
   public static void setTheme(byte theme) {
      skinMode = 1;
      highlightColor = 1160191;
      blackColor = 16777215;
      secondaryColor = 8955067;
      whiteColor = 0;
      shadowColor = 2238512;
   }

   public static void drawTitleBar(String title) {
      GameCanvas.graphics.translate(-GameCanvas.graphics.getTranslateX(), -GameCanvas.graphics.getTranslateY());
      GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth, barHeight);
      PaintUtil.drawGradientBar(
         GameCanvas.graphics, bgImageX, bgImageY, 0, 0, GameCanvas.screenWidth, barHeight, false
      );
      GameCanvas.graphics.setColor(lineColor);
      GameCanvas.graphics.drawLine(0, barHeight - 1, GameCanvas.screenWidth, barHeight - 1);
      Assets2.bodyFont
         .draw(GameCanvas.graphics, title, GameCanvas.centerX, barHeight - Assets2.bodyFont.getHeight() >> 1, 17);
   }

   public static void drawScreenBackground(Screen screen) {
      GameCanvas.graphics.translate(-GameCanvas.graphics.getTranslateX(), -GameCanvas.graphics.getTranslateY());
      GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      if (Screen.pageImage != null && !screen.hideBackground) {
         GameCanvas.graphics
            .drawImage(Screen.pageImage, 0, GameCanvas.screenHeight - topHeight + 1, 20);
      }

      if (screen.menu != null) {
         drawLabels(screen.background, null, screen.menu.menuLeft, screen.menu.menuRight);
      } else {
         Item item;
         if (Screen.popupStack != null) {
            if ((item = Screen.popupStack.currentItem(true)) == null) {
               drawLabels(
                  screen.background,
                  ((BaseScreen)Screen.popupStack).popupCommand,
                  Screen.popupStack.popupLeft,
                  Screen.popupStack.popupRight
               );
               return;
            }

            drawLabels(screen.background, item.getLeftCommand(), item.getMiddleCommand(), item.getRightCommand());
         } else if (screen.focusedItem() != null) {
            item = screen.currentItem(true);
            Command2 left = item.getLeftCommand();
            Command2 middle = item.getMiddleCommand();
            Command2 right = item.getRightCommand();
            drawLabels(
               screen.background,
               screen.menu == null && left == null ? screen.leftCommand : left,
               screen.menu == null && middle == null ? screen.rightCommand : middle,
               screen.menu == null && right == null ? screen.middleCommand : right
            );
         } else {
            drawLabels(screen.background, screen.leftCommand, screen.rightCommand, screen.middleCommand);
         }
      }
   }

   private static void drawLabels(Font font, Command2 left, Command2 middle, Command2 right) {
      if (left != null) {
         if (left.image != null) {
            GameCanvas.graphics
               .drawImage(left.image, padding, GameCanvas.screenHeight - topHeight + (padding >> 1), 6);
         } else {
            font.draw(
               GameCanvas.graphics,
               left.label,
               padding,
               (topHeight - Assets2.bodyFont.getHeight() >> 1) + GameCanvas.screenHeight - topHeight,
               20
            );
         }
      }

      if (middle != null) {
         if (middle.image != null) {
            GameCanvas.graphics
               .drawImage(middle.image, GameCanvas.centerX, GameCanvas.screenHeight - topHeight + (padding >> 1), 3);
         } else {
            font.draw(
               GameCanvas.graphics,
               middle.label,
               GameCanvas.centerX,
               (topHeight - Assets2.bodyFont.getHeight() >> 1) + GameCanvas.screenHeight - topHeight,
               17
            );
         }
      }

      if (right != null) {
         if (right.image != null) {
            GameCanvas.graphics
               .drawImage(
                  right.image,
                  GameCanvas.screenWidth - padding,
                  GameCanvas.screenHeight - topHeight + (padding >> 1),
                  24
               );
         } else {
            font.draw(
               GameCanvas.graphics,
               right.label,
               GameCanvas.screenWidth - padding,
               (topHeight - Assets2.bodyFont.getHeight() >> 1) + GameCanvas.screenHeight - topHeight,
               24
            );
         }
      }
   }

   public static void drawFrame(int x, int y, int width, int height) {
      GameCanvas.graphics.translate(x, y);
      GameCanvas.graphics.setColor(3033945);
      GameCanvas.graphics.drawRoundRect(0, 0, width - 1, height - 1, 12, 12);
      GameCanvas.graphics.setColor(0xffffff);
      GameCanvas.graphics.drawRoundRect(1, 1, width - 3, height - 3, 9, 9);
      GameCanvas.graphics.drawRegion(Assets2.iconSheet, 0, 0, 5, 5, 0, 0, 0, 0);
      GameCanvas.graphics.drawRegion(Assets2.iconSheet, 5, 0, 5, 5, 0, width - 5, 0, 0);
      GameCanvas.graphics.drawRegion(Assets2.iconSheet, 0, 5, 5, 5, 0, 0, height - 5, 0);
      GameCanvas.graphics.drawRegion(Assets2.iconSheet, 5, 5, 5, 5, 0, width - 5, height - 5, 0);
      GameCanvas.graphics.translate(-x, -y);
   }

   public static void drawHighlight(BaseScreen screen) {
      if (skinMode == 0) {
         GameCanvas.graphics.setColor(panelColor);
         GameCanvas.graphics.fillRect(3, 3, screen.width - 6, screen.height - 6);
      } else {
         GameCanvas.graphics.setColor(4945818);
         GameCanvas.graphics.fillRect(2, 2, screen.width - 4, screen.height - 4);
      }
   }

   public static void drawButtonBackground(Frame frame) {
      if (frame.isFocused()) {
         if (frame.backgroundColor >>> 24 != 0) {
            GameCanvas.graphics.setColor(frame.backgroundColor);
            GameCanvas.graphics.fillRoundRect(0, 0, frame.width - 1, frame.height - 1, 6, 6);
         } else {
            PaintUtil.drawGradientBar(
               GameCanvas.graphics, warnFillColor, warnColor, 1, 1, frame.width - 2, frame.height - 2, false
            );
         }
      } else if (frame.pressed && frame.state == 0) {
         if (frame.backgroundColor >>> 24 != 0) {
            GameCanvas.graphics.setColor(frame.backgroundColor);
            GameCanvas.graphics.fillRoundRect(0, 0, frame.width - 1, frame.height - 1, 6, 6);
         } else {
            PaintUtil.drawGradientBar(
               GameCanvas.graphics, focusColor, focusFillColor, 1, 1, frame.width - 2, frame.height - 2, false
            );
         }
      } else if (frame.idleColor >>> 24 != 0) {
         GameCanvas.graphics.setColor(frame.idleColor);
         GameCanvas.graphics.fillRoundRect(0, 0, frame.width - 1, frame.height - 1, 6, 6);
      }
   }

   public static void drawButtonBorder(Frame frame) {
      if (frame.outlineWidth > 0) {
         if (frame.outlineColor >>> 24 != 0) {
            GameCanvas.graphics.setColor(frame.outlineColor);
         } else {
            GameCanvas.graphics.setColor(1917064);
         }

         GameCanvas.graphics.drawRoundRect(0, 0, frame.width - 1, frame.height - 1, 6, 6);
         if (frame.pressed) {
            GameCanvas.graphics.setColor(highlightColor);
         } else {
            GameCanvas.graphics.setColor(lineColor);
         }

         GameCanvas.graphics.drawRoundRect(1, 1, frame.width - 3, frame.height - 3, 6, 6);
      }
   }

   public static void drawButtonIcon(Frame frame) {
      if ((frame.state == 1 || frame.state == 2) && frame.hasIcon && frame.icon != null) {
         frame.icon.draw(GameCanvas.graphics, 2, 1, frame.iconSlot.width - frame.icon.width >> 1, 0, 20);
      }
   }

   public static void drawTab(InputField field) {
      if (field.focused) {
         GameCanvas.graphics.setColor(highlightColor);
      } else {
         GameCanvas.graphics.setColor(lineColor);
      }

      if (field.scrollX == 0) {
         GameCanvas.graphics.drawRoundRect(0, 0, field.width - 1, field.height - 1, cornerRadius, cornerRadius);
      } else {
         GameCanvas.graphics
            .drawRoundRect(
               0 + field.scrollX, 0, field.width - 1 - field.scrollX, field.height - 1, cornerRadius, cornerRadius
            );
      }
   }

   public static void drawListItemBackground(ListItem item) {
      if (item.isFocused()) {
         PaintUtil.drawGradientBar(
            GameCanvas.graphics, warnFillColor, warnColor, 0, 0, item.width - 1, item.height - 1, false
         );
      } else if (item.focused) {
         PaintUtil.drawGradientBar(
            GameCanvas.graphics, focusColor, focusFillColor, 0, 0, item.width - 1, item.height - 1, false
         );
      }
   }

   public static void drawListItemDecor(ListItem item) {
      GameCanvas.graphics.setColor(5592405);
      GameCanvas.graphics.drawLine(0, 0, item.width - 1, 0);
      if (item.focused) {
         GameCanvas.graphics.setColor(highlightColor);
         GameCanvas.graphics.drawRoundRect(0, 0, item.width - 1, item.height - 1, cornerRadius, cornerRadius);
      }
   }

   public static void drawWindowBorder(SelectionMenu menu) {
      if (skinMode == 0) {
         GameCanvas.graphics.setColor(highlightColor);
         GameCanvas.graphics.drawRoundRect(1, 1, menu.width - 3, menu.height - 3, 4, 4);
         GameCanvas.graphics.setColor(1382431);
         GameCanvas.graphics.drawRoundRect(2, 2, menu.width - 5, menu.height - 5, 3, 3);
         GameCanvas.graphics.setColor(highlightColor);
      } else {
         GameCanvas.graphics.setColor(2178663);
         GameCanvas.graphics.drawRoundRect(0, 0, menu.width - 1, menu.height - 1, 6, 6);
         GameCanvas.graphics.setColor(5929900);
         GameCanvas.graphics.drawRoundRect(1, 1, menu.width - 3, menu.height - 3, 4, 4);
         GameCanvas.graphics.setColor(1382431);
         GameCanvas.graphics.drawRoundRect(2, 2, menu.width - 5, menu.height - 5, 3, 3);
      }
   }

   public static void drawWindowFill(SelectionMenu menu) {
      GameCanvas.graphics.setColor(shadowColor);
      GameCanvas.graphics.fillRoundRect(0, 0, menu.width - 1, menu.height - 1, 6, 6);
   }

   public static void drawScrollBar(Item item) {
      if (item.focusIndex != item.lastFocusIndex || item.dirty) {
         GameCanvas.graphics
            .setClip(
               GameCanvas.graphics.getClipX() + item.inset,
               GameCanvas.graphics.getClipY() + item.inset,
               GameCanvas.graphics.getClipWidth() - (item.inset << 1),
               GameCanvas.graphics.getClipHeight() - (item.inset << 1)
            );
         GameCanvas.graphics.setColor(201059015);
         GameCanvas.graphics
            .fillRoundRect(item.width - 4 - item.inset, item.trackY, 4, item.trackHeight, 4, 4);
         GameCanvas.graphics.setColor(14582307);
         GameCanvas.graphics
            .fillRect(item.width - 3 - item.inset, item.trackY + 2, 2, item.trackHeight - 4);
         GameCanvas.graphics
            .setClip(
               GameCanvas.graphics.getClipX() - item.inset,
               GameCanvas.graphics.getClipY() - item.inset,
               GameCanvas.graphics.getClipWidth() + (item.inset << 1),
               GameCanvas.graphics.getClipHeight() + (item.inset << 1)
            );
      }
   }

   public static void initConstants() {
      panelColor = 655874;
      borderColor = 2437173;
      lineColor = 11184810;
      highlightColor = 7564651;
      shadowColor = 4473924;
      focusColor = 204616242;
      focusFillColor = 6316128;
      errorColor = 16711680;
      dimTextColor = 6710886;
      darkColor = 2236962;
      bgImageX = 3176941;
      bgImageY = 4687853;
      blackColor = 0;
      secondaryColor = 5378829;
      whiteColor = 16777215;
      warnColor = 16748544;
      warnFillColor = 16433664;
      itemHeight = 40;
      barHeight = 20;
      margin = 20;
      topHeight = 20;
      gap = 8;
      padding = 3;
      cornerRadius = 6;
   }

   public static void resetConstants() {
      panelColor = 0;
      borderColor = 0;
      lineColor = 0;
      highlightColor = 0;
      shadowColor = 0;
      focusColor = 0;
      focusFillColor = 0;
      errorColor = 0;
      dimTextColor = 0;
      darkColor = 0;
      bgImageX = 0;
      bgImageY = 0;
      blackColor = 0;
      secondaryColor = 0;
      whiteColor = 0;
      warnColor = 0;
      warnFillColor = 0;
      itemHeight = 0;
      barHeight = 0;
      margin = 0;
      topHeight = 0;
      gap = 0;
      padding = 0;
      cornerRadius = 0;
      skinMode = 0;
   }
}
