import javax.microedition.lcdui.Graphics;

/**
 * The front end's extra pages: the splash that asks whether to play sound, the more-games page
 * and the exit overlay.
 */
public class MenuUtil {
    boolean splashDone;
    boolean awaitingKey = true;

    public void paintSplash(Graphics g) {
        g.setColor(0xffffff);
        g.drawString("是否开启声音？", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.BOTTOM);
        GameCanvas.drawSoftKeys(g, (byte) 2, (byte) 3, 0xffffff);
    }

    // Any answer ends the splash; only the right soft key answers no.
    public boolean handleSplashKey(int key, int leftSoft, int rightSoft, int num5, int fire) {
        awaitingKey = false;
        splashDone = true;
        return key != rightSoft;
    }

    public void closeSplash() {
        splashDone = false;
        awaitingKey = false;
    }

    public static void paintArchive(Graphics g) {
        g.setColor(0xffffff);
        g.drawString("更多游戏", GameCanvas.screenWidth / 2, 20, Graphics.HCENTER | Graphics.TOP);
        GameCanvas.drawSoftKeys(g, (byte) -1, (byte) 1, 0xffffff);
    }

    // 0 goes back to the menu.
    public static int handleArchiveKey(int key, int leftSoft, int rightSoft, int fire, int num5, CMidlet midlet) {
        return key == rightSoft ? 0 : 1;
    }

    public static void paintOverlay(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0xffffff);
        g.drawString("是否退出游戏", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.BOTTOM);
        GameCanvas.drawSoftKeys(g, (byte) 2, (byte) 3, 0xffffff);
    }

    // Confirm ends the MIDlet, the right soft key goes back to the menu (0).
    public static int handleOverlayKey(int key, int leftSoft, int rightSoft, int fire, int num5, CMidlet midlet) {
        if (key == rightSoft) {
            return 0;
        }
        if (key == leftSoft || key == fire || key == num5) {
            midlet.exit();
        }
        return 1;
    }
}
