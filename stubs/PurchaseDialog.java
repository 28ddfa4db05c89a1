import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the SMS purchase service behind the paid pages. It offers the page's purchase and
 * asks to confirm; a confirmed purchase is always answered as not paid, so state never reaches
 * targetState and no reward is given.
 */
public class PurchaseDialog {
    // 3 asks to confirm, 4 is paid, 5 tells the outcome and leaves on confirm.
    public int state;
    public int returnState = 3;
    public int targetState = 4;
    public int nextState = 5;
    public int tiles;

    public String getLabel(int page) {
        return "付费内容" + page + "：需发送短信购买。";
    }

    public void open(int page, int option) {
        tiles = page;
        state = 3;
    }

    public void confirm() {
        state = 5;
    }

    public void close() {
        state = 0;
    }

    public void draw(Graphics g) {
        g.setColor(0xffffff);
        String text = state == 3 ? "是否发送短信购买？" : "未付费，没有购买任何物品。";
        g.drawString(text, g.getClipWidth() / 2, g.getClipHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
    }
}
