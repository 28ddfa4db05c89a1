/*
 * Runs the front-end screens that come before gameplay as a byte state machine: splash, music
 * choice, intro, the main menu and its sub-screens. The host passes key codes to handleKey and a
 * Graphics to paint each frame, and both switch on the same state field, so a key handler sets
 * state and the next paint draws the new screen. init must run before the menu states are painted
 * or handled, because it loads menuImages and builds menuOrder. Gameplay is entered through
 * GameCanvas.setState((byte)3), with gameplay.hasSave set first to say whether the stored record
 * is used. Static fields keep the splash answer and the first-run flag across instances.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameController
{
    /**
     * Added to the intro prompt's y; tick keeps it between -3 and 0.
     */
    public int animOffset;
    private byte pendingState;
    private final boolean skipIntro;
    /**
     * True while tick is counting animOffset back up toward 0.
     */
    private boolean animReversing;
    /**
     * Position in menuOrder, not an image index; handleMenuKey wraps it at both ends.
     */
    public byte menuIndex;
    /**
     * Maps menu positions to menuImages indices, and handleMenuKey switches on the same values to
     * choose the action.
     */
    private byte[] menuOrder;
    Image[] menuImages;
    Image logoImage, musicOnImage, musicOffImage;
    Image backgroundImage;
    /**
     * The current screen, one of the state constants below; both paint and handleKey read it.
     */
    private byte state;
    private int frameCount;
    static MenuUtil menuScreen;
    /**
     * Answer taken from the splash prompt and copied into GameCanvas.soundOn when the splash
     * finishes.
     */
    static boolean splashSoundOn;
    static boolean splashAnswered;
    /**
     * Cleared by the first constructor call, so it decides which instance shows the splash.
     */
    private static boolean firstRun = true;
    private GameCanvas gameCanvas;
    private CMidlet midlet;
    /**
     * The values of state that handleKey and paint switch on.
     */
    private final byte stateSplash = 0;
    private final byte stateMusic = 1;
    private final byte stateIntro = 2;
    private final byte stateMenu = 3;
    private final byte stateSound = 4;
    private final byte stateHelp = 5;
    private final byte stateAbout = 6;
    private final byte stateArchive = 7;
    private final byte stateBlank = 8;
    private final byte stateNoArchive = 9;
    private final byte stateRestart = 10;
    private final byte stateMenuOverlay = 11;
    private final byte stateExit = 12;
    private final byte stateNothing = 13;
    private final byte stateCopyright = 14;

    /**
     * Loads all ten images by index. Indices 0 to 2 are the background, the intro prompt and the
     * image drawMenu draws on both sides of the current entry; 3 to 9 are the entry images.
     */
    public void init(GameCanvas gameCanvas, CMidlet midlet) {
        this.gameCanvas = gameCanvas;
        this.midlet = midlet;
        this.menuImages = new Image[10];
        this.menuImages[0] = Geometry.loadImage("img/menu");
        this.menuImages[1] = Geometry.loadImage("img/main");
        this.menuImages[2] = Geometry.loadImage("img/j");
        this.menuImages[3] = Geometry.loadImage("img/0");
        this.menuImages[4] = Geometry.loadImage("img/1");
        this.menuImages[5] = Geometry.loadImage("img/more");
        this.menuImages[6] = Geometry.loadImage("img/3");
        this.menuImages[7] = Geometry.loadImage("img/4");
        this.menuImages[8] = Geometry.loadImage("img/5");
        this.menuImages[9] = Geometry.loadImage("img/6");
        this.backgroundImage = Geometry.loadImage("img/main2");
        // With showMoreItem the menu has seven entries and includes image 5; otherwise it has six
        // and skips 5, so menuOrder.length bounds menuIndex either way.
        if (this.gameCanvas.showMoreItem) {
            final byte[] menuOrder = new byte[7];
            menuOrder[0] = 3;
            menuOrder[1] = 4;
            menuOrder[2] = 5;
            menuOrder[3] = 6;
            menuOrder[4] = 7;
            menuOrder[5] = 8;
            menuOrder[6] = 9;
            this.menuOrder = menuOrder;
        }else {
            final byte[] menuOrder = new byte[6];
            menuOrder[0] = 3;
            menuOrder[1] = 4;
            menuOrder[2] = 6;
            menuOrder[3] = 7;
            menuOrder[4] = 8;
            menuOrder[5] = 9;
            this.menuOrder = menuOrder;
        }
    }
    
    /**
     * Drops the references held by this controller; init must be called again before anything uses
     * gameCanvas, midlet, menuImages or menuOrder.
     */
    public void release() {
        this.gameCanvas = null;
        this.midlet = null;
        this.menuImages = null;
        this.menuOrder = null;
        this.backgroundImage = null;
    }
    
    /**
     * Clears to black, then lets menuScreen paint the splash over it. The state change happens
     * here during paint, not in handleKey.
     */
    private void drawSplash(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // When the splash finishes, sound follows splashSoundOn and the flow goes straight to the
        // intro (state 2), bypassing the music choice.
        GameController.menuScreen.paintSplash(graphics);
        if (GameController.menuScreen.splashDone) {
            GameCanvas.soundOn = GameController.splashSoundOn;
            GameController.menuScreen.closeSplash();
            this.state = stateIntro;
        }
    }
    
    /**
     * Moves animOffset one step per call: from 0 the values run -1, -2, -3, then -2, -1, 0, then
     * -1 again, a cycle of six calls.
     */
    public void tick() {
        if (this.animReversing) {
            ++this.animOffset;
            if (this.animOffset >= 0) {
                this.animReversing = false;
            }
        }else {
            --this.animOffset;
            if (this.animOffset <= -3) {
                this.animReversing = true;
            }
        }
    }
    
    /**
     * Loads the two option images on first paint only. handleKey nulls them once a choice is made,
     * so they are reloaded only if this screen is shown again. Anchor 33 is HCENTER|BOTTOM and 17
     * is HCENTER|TOP, so the first image sits just above the screen centre and the second just
     * below it.
     */
    private void drawMusicChoice(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if (this.musicOnImage == null) {
            this.musicOnImage = Geometry.loadImage("img/music0");
        }
        if (this.musicOffImage == null) {
            this.musicOffImage = Geometry.loadImage("img/music1");
        }
        graphics.drawImage(this.musicOnImage, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 33);
        graphics.drawImage(this.musicOffImage, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 17);
        graphics.setColor(16777215);
        GameCanvas.drawSoftKeys(graphics, (byte)2, (byte)3, 16777215);
    }
    
    /**
     * The prompt is anchored HCENTER|BOTTOM 20 px above the screen bottom, shifted by animOffset,
     * so it moves up by as much as 3 px. tick runs once per paint, so the motion follows the frame
     * rate. Any key in this state opens the menu.
     */
    private void drawIntro(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.drawImage(this.menuImages[0], 0, 0, 0);
        graphics.drawImage(this.menuImages[1], GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 20 + this.animOffset, 33);
        this.tick();
    }
    
    /**
     * The image shown is menuImages[menuOrder[menuIndex]]. For example, menuIndex 2 draws image 5
     * when showMoreItem is set and image 6 when it is not.
     */
    public void drawMenu(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.drawImage(this.menuImages[0], 0, 0, 0);
        // The current entry is drawn centred. menuImages[2] is drawn right-anchored (RIGHT|TOP) 40
        // px to its left, and again through Geometry.drawImageTransformed with mode 2 at 40 px to its
        // right.
        graphics.drawImage(this.menuImages[this.menuOrder[this.menuIndex]], GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 40, 17);
        graphics.drawImage(this.menuImages[2], GameCanvas.screenWidth / 2 - 40, GameCanvas.screenHeight - 40, 24);
        Geometry.drawImageTransformed(this.menuImages[2], graphics, 2, GameCanvas.screenWidth / 2 + 40, GameCanvas.screenHeight - 40);
    }
    
    /**
     * Drawing of this screen is left to MenuUtil; its keys go to MenuUtil.handleArchiveKey in
     * handleKey.
     */
    private void drawArchive(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        MenuUtil.paintArchive(graphics);
    }
    
    /**
     * Only drawing is delegated; the keys for this screen are handled in handleKey, where -6
     * toggles sound and -7 returns to the menu.
     */
    private void drawSoundSettings(final Graphics graphics) {
        this.gameCanvas.gameplay.drawSoundSettings(graphics);
    }
    
    private void drawHelp(final Graphics graphics) {
        this.gameCanvas.gameplay.drawHelpScreen(graphics);
    }
    
    /**
     * The body text is set only while textBox is empty, so it is laid out once when the screen is
     * entered. handleMenuKey clears textBox before switching here, so text from an earlier screen
     * is not reused. The text starts one font height below the title at y 10, and the page counter
     * appears only when the text spans more than one page.
     */
    private void drawAbout(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(255, 255, 255);
        graphics.drawString("\u6e38\u620f\u5173\u4e8e", GameCanvas.screenWidth >> 1, 10, 17);
        if (this.gameCanvas.textBox.isEmpty()) {
            this.gameCanvas.textBox.setText("内容提供:示例科技公司#r示例发行商代理发行#r客服联系人:张三#r电话:4000000000 #r email: support@company.example", GameCanvas.screenWidth - 16, GameCanvas.screenHeight - 30 - GameCanvas.font.getHeight() - 10, false, 0, 16777215);
        }
        this.gameCanvas.textBox.draw(graphics, 8, 10 + GameCanvas.font.getHeight());
        if (this.gameCanvas.textBox.getPageCount() > 1) {
            graphics.drawString(new StringBuffer().append(this.gameCanvas.textBox.getCurrentPage()).append(" / ").append(this.gameCanvas.textBox.getPageCount()).toString(), GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 25, 17);
        }
        GameCanvas.drawSoftKeys(graphics, (byte)(-1), (byte)1, 16777215);
    }
    
    /**
     * Draws nothing at all, not even the black fill the other screens use.
     */
    private void drawBlank(final Graphics graphics) {
    }
    
    /**
     * The two lines are anchored BOTTOM and TOP at the same centre point, so they stack directly
     * above and below the middle of the screen. Keys -6 and -7 are handled in the restart case of
     * handleKey.
     */
    private void drawRestart(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(16777215);
        graphics.drawString("重新开始游戏将", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 33);
        graphics.drawString("覆盖存档是否继续", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 17);
        GameCanvas.drawSoftKeys(graphics, (byte)2, (byte)3, 16777215);
    }
    
    private void drawNothing(final Graphics graphics) {
    }
    
    /**
     * A single line anchored HCENTER|BOTTOM, so it ends at the vertical centre.
     */
    public void drawExitConfirm(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(16777215);
        graphics.drawString("是否退出游戏", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 33);
        GameCanvas.drawSoftKeys(graphics, (byte)2, (byte)3, 16777215);
    }
    
    /**
     * Shown when the load entry finds no record; in handleKey only key -7 leaves it.
     */
    private void drawNoArchive(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(16777215);
        graphics.drawString("无存档", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 33);
        GameCanvas.drawSoftKeys(graphics, (byte)(-1), (byte)1, 16777215);
    }
    
    /**
     * 52 (KEY_NUM4) or game action 2 (LEFT) steps back, and 54 (KEY_NUM6) or 5 (RIGHT) steps
     * forward, wrapping at both ends. With six entries, back from 0 gives 5 and forward from 5
     * gives 0. 53 (KEY_NUM5), 8 (FIRE) or -6 act on the entry, switching on its image index rather
     * than on its position.
     */
    private void handleMenuKey(final int key) {
        if (key == 52 || key == 2) {
            --this.menuIndex;
            if (this.menuIndex < 0) {
                this.menuIndex = (byte)(this.menuOrder.length - 1);
            }
        }else if (key == 54 || key == 5) {
            ++this.menuIndex;
            if (this.menuIndex >= this.menuOrder.length) {
                this.menuIndex = 0;
            }
        }else if (key == 53 || key == 8 || key == -6) {
            switch (this.menuOrder[this.menuIndex]) {
                case 0: {
                    this.state = stateArchive;
                    break;
                }
                case 3: {
                    this.state = stateRestart;
                    this.gameCanvas.textBox.clear();
                    break;
                }
                case 4: {
                    // A first byte of -1 in record 1 is taken to mean there is no save. The intro
                    // case of handleKey uses the same test.
                    if (StorageUtil.loadRecord((byte)1, 1)[0] == -1) {
                        this.state = stateNoArchive;
                        break;
                    }
                    this.gameCanvas.gameplay.hasSave = true;
                    this.gameCanvas.textBox.clear();
                    GameCanvas.setState((byte)3);
                    break;
                }
                case 5: {
                    this.state = stateArchive;
                    break;
                }
                case 6: {
                    this.state = stateSound;
                    break;
                }
                case 7: {
                    this.state = stateHelp;
                    this.gameCanvas.textBox.clear();
                    break;
                }
                case 8: {
                    this.state = stateAbout;
                    this.gameCanvas.textBox.clear();
                    break;
                }
                case 9: {
                    this.state = stateMenuOverlay;
                    break;
                }
            }
        }
    }
    
    /**
     * Routes each key to the current screen. States 8, 12 and 13 have no case, so keys are ignored
     * there.
     */
    public void handleKey(final int key) {
        switch (this.state) {
            // The splash takes one confirming key only, and only while menuScreen is waiting for
            // one. splashAnswered blocks any later answer from replacing splashSoundOn.
            case stateSplash: {
                // The splash takes one confirming key only, and only while menuScreen is waiting
                // for one. splashAnswered blocks any later answer from replacing splashSoundOn.
                if (GameController.splashAnswered || !GameController.menuScreen.awaitingKey || (key != -6 && key != -7 && key != 53 && key != 8)) {
                    break;
                }
                GameController.splashSoundOn = GameController.menuScreen.handleSplashKey(key, -6, -7, 53, 8);
                GameController.splashAnswered = true;
                break;
            }
            // -6 turns sound on and -7 turns it off. Both drop the option images and go to the
            // intro; any other key is ignored.
            case stateMusic: {
                if (key == -6) {
                    GameCanvas.soundOn = true;
                    this.musicOnImage = null;
                    this.musicOffImage = null;
                    this.state = stateIntro;
                    break;
                }
                if (key == -7) {
                    GameCanvas.soundOn = false;
                    this.musicOnImage = null;
                    this.musicOffImage = null;
                    this.state = stateIntro;
                    break;
                }
                break;
            }
            // If a save exists, the cursor starts at position 1, which is image 4, the entry that
            // continues from the record. Otherwise it starts at position 0, image 3, the restart
            // entry.
            case stateIntro: {
                this.state = stateMenu;
                if (StorageUtil.loadRecord((byte)1, 1)[0] != -1) {
                    this.menuIndex = 1;
                    break;
                }
                this.menuIndex = 0;
                break;
            }
            case stateMenu: {
                this.handleMenuKey(key);
                break;
            }
            case stateSound: {
                if (key == -7) {
                    this.state = stateMenu;
                    break;
                }
                if (key == -6) {
                    GameCanvas.soundOn = !GameCanvas.soundOn;
                    break;
                }
                break;
            }
            // Paging uses KEY_NUM2 (50) or UP (1) for the previous page and KEY_NUM8 (56) or DOWN
            // (6) for the next page.
            case stateHelp: {
                if (key == -7) {
                    this.state = stateMenu;
                    break;
                }
                if (key == 50 || key == 1) {
                    this.gameCanvas.textBox.previousPage();
                    break;
                }
                if (key == 56 || key == 6) {
                    this.gameCanvas.textBox.nextPage();
                    break;
                }
                break;
            }
            case stateAbout: {
                if (key == -7) {
                    this.state = stateMenu;
                    break;
                }
                if (key == 50 || key == 1) {
                    this.gameCanvas.textBox.previousPage();
                    break;
                }
                if (key == 56 || key == 6) {
                    this.gameCanvas.textBox.nextPage();
                    break;
                }
                break;
            }
            case stateArchive: {
                // A return value of 0 from MenuUtil goes back to the menu; any other value keeps
                // this screen.
                if (MenuUtil.handleArchiveKey(key, -6, -7, 8, 53, this.midlet) == 0) {
                    this.state = stateMenu;
                    break;
                }
                break;
            }
            case stateNoArchive: {
                if (key == -7) {
                    this.state = stateMenu;
                    break;
                }
                break;
            }
            case stateRestart: {
                if (key == -6) {
                    // Confirming a restart starts the game with hasSave false. The text box is
                    // cleared before leaving.
                    this.gameCanvas.gameplay.hasSave = false;
                    this.gameCanvas.textBox.clear();
                    GameCanvas.setState((byte)3);
                    break;
                }
                // Cancelling also clears textBox before returning to the menu.
                if (key == -7) {
                    this.state = stateMenu;
                    this.gameCanvas.textBox.clear();
                    break;
                }
                break;
            }
            case stateMenuOverlay: {
                if (MenuUtil.handleOverlayKey(key, -6, -7, 8, 53, this.midlet) == 0) {
                    this.state = stateMenu;
                    break;
                }
                break;
            }
            case stateCopyright: {
                this.handleAboutKey(key);
                break;
            }
        }
    }
    
    /**
     * Key releases are ignored; all input goes through handleKey.
     */
    public void onKeyReleased(final int key) {
    }
    
    /**
     * Painting is not free of side effects: drawSplash can change state, and drawIntro advances
     * the animation. frameCount goes up once per call in every state.
     */
    public void paint(final Graphics graphics) {
        switch (this.state) {
            case stateSplash: {
                this.drawSplash(graphics);
                break;
            }
            case stateMusic: {
                this.drawMusicChoice(graphics);
                break;
            }
            case stateIntro: {
                this.drawIntro(graphics);
                break;
            }
            case stateMenu: {
                this.drawMenu(graphics);
                break;
            }
            case stateSound: {
                this.drawSoundSettings(graphics);
                break;
            }
            case stateHelp: {
                this.drawHelp(graphics);
                break;
            }
            case stateAbout: {
                this.drawAbout(graphics);
                break;
            }
            case stateArchive: {
                this.drawArchive(graphics);
                break;
            }
            case stateBlank: {
                this.drawBlank(graphics);
                break;
            }
            case stateNoArchive: {
                this.drawNoArchive(graphics);
                break;
            }
            case stateRestart: {
                this.drawRestart(graphics);
                break;
            }
            case stateMenuOverlay: {
                MenuUtil.paintOverlay(graphics);
                break;
            }
            case stateNothing: {
                this.drawNothing(graphics);
                break;
            }
            case stateCopyright: {
                drawCopyright(graphics);
                break;
            }
        }
        ++this.frameCount;
    }
    
    /**
     * Sets defaults. state is chosen from firstRun, so only the first controller made shows the
     * splash. init must still be called afterwards.
     */
    public GameController() {
        this.animOffset = 0;
        this.animReversing = false;
        this.state = stateSplash;
        this.frameCount = 0;
        this.menuIndex = 0;
        this.logoImage = null;
        this.musicOnImage = null;
        this.musicOffImage = null;
        this.backgroundImage = null;
        this.pendingState = 0;
        this.skipIntro = false;
        // Only the first instance starts at the splash screen; later ones open the menu directly.
        if (GameController.firstRun) {
            this.state = stateSplash;
            GameController.firstRun = false;
        }else {
            this.state = stateMenu;
        }
    }
    
    /**
     * The text height (screenHeight - 50) / 25 * 25 is rounded down to a multiple of 25; a screen
     * height of 320 gives 270 / 25 = 10, so 250. As in drawAbout, the text is laid out only while
     * textBox is empty.
     */
    public void drawCopyright(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(16777215);
        graphics.drawString("版权声明", GameCanvas.screenWidth >> 1, 10, 17);
        String s = "您正在使用的应用程序由示例科技公司开发，并拥有其全部知识产权和版权。此应用程序为演示版本，只提供于合作伙伴演示使用，任何未经本公司授权的传播和使用行为，本公司都将追究其相关的法律责任。";
        if (this.gameCanvas.textBox.isEmpty()) {
            this.gameCanvas.textBox.setText(s, GameCanvas.screenWidth - 20, (GameCanvas.screenHeight - 50) / 25 * 25, false, 0, 16777215);
        }
        this.gameCanvas.textBox.draw(graphics, 10, 30);
        if (this.gameCanvas.textBox.getPageCount() > 1) {
            graphics.drawString(new StringBuffer().append(this.gameCanvas.textBox.getCurrentPage()).append(" / ").append(this.gameCanvas.textBox.getPageCount()).toString(), GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 25, 17);
        }
        GameCanvas.drawSoftKeys(graphics, (byte)2, (byte)3, 16777215);
    }
    
    public void handleAboutKey(final int key) {
        if (key == 50 || key == 1) {
            this.gameCanvas.textBox.previousPage();
        }else if (key == 56 || key == 6) {
            this.gameCanvas.textBox.nextPage();
        }else if (key == -6 || key == 8 || key == 53) {
            this.state = stateMusic;
            this.gameCanvas.textBox.clear();
        }else if (key == -7) {
            this.midlet.exit();
        }
    }
    
    static {
        // Both splash flags start false when the class loads, so the splash takes a fresh answer.
        GameController.splashSoundOn = false;
        GameController.splashAnswered = false;
    }
}
