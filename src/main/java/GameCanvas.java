import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import engine.ui.text.TextRenderer;
import engine.world.Board;
import engine.world.CameraView;

/**
 * The full-screen canvas and its game loop. state 2 is the front end (GameController), 3 the
 * game (GameScreen over the layers) and 4 the paid pages. setState switches state on the next
 * tick and sets up what the new state needs; writing state directly only changes what is drawn
 * and which handler gets the keys.
 */
public class GameCanvas extends Canvas implements Runnable {
    static int screenWidth;
    static int screenHeight;
    static final int tileSize = 16;
    static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    static boolean soundOn;
    static byte state = 2;
    private static byte requestedState = -1;
    private static final String[] softKeyLabels = { "", "返回", "是", "否", "跳过", "", "切换" };
    private static final int FRAME_MILLIS = 60;

    PlayerUnit heroLayer;
    CombatUnit enemyLayer;
    ActionHandler npcLayer;
    BattleCanvas effectLayer;
    Board shotLayer;
    CameraView cameraView;
    Viewport camera;
    CommandRunner script;
    GameScreen gameplay;
    TextRenderer textBox;
    PurchaseDialog purchaseDialog;
    int focusType;
    int focusId;
    boolean showMoreItem = true;
    GameController controller;
    private final CMidlet midlet;
    private int shakeFrames;
    // Step of the loading screen shown while a game starts (0 to 2), -1 when none is shown.
    private int loadStep = -1;
    private volatile boolean running = true;

    public GameCanvas(CMidlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        heroLayer = new PlayerUnit(this);
        enemyLayer = new CombatUnit(true, this);
        npcLayer = new ActionHandler(false, this);
        effectLayer = new BattleCanvas(false, this);
        shotLayer = new Board(false);
        shotLayer.setup(6, (byte) 3);
        cameraView = new CameraView();
        camera = new Viewport(screenWidth, screenHeight, tileSize, true, this);
        script = new CommandRunner(this);
        textBox = new TextRenderer(font);
        purchaseDialog = new PurchaseDialog();
        gameplay = new GameScreen(this);
        GameController.menuScreen = new MenuUtil();
        controller = new GameController();
        controller.init(this, midlet);
        state = 2;
        new Thread(this).start();
    }

    public void stop() {
        running = false;
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            tick();
            repaint();
            serviceRepaints();
            long left = FRAME_MILLIS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(left > 0 ? left : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    /** Enters a requested state, then moves the field's layers while the field is shown. */
    synchronized void tick() {
        if (loadStep >= 0) {
            // One step a tick, drawn between steps: the game is set up, its map loaded, then shown.
            if (loadStep == 0) {
                gameplay.initGame();
            } else if (loadStep == 1) {
                GameScreen.screen = 0;
                gameplay.update();
            } else {
                state = 3;
            }
            loadStep = loadStep < 2 ? loadStep + 1 : -1;
        } else if (requestedState >= 0) {
            byte next = requestedState;
            requestedState = -1;
            enter(next);
        }
        if (state == 3 && GameScreen.screen == 0) {
            heroLayer.updateAll();
            enemyLayer.updateAll();
            npcLayer.updateAll();
            effectLayer.updateAll();
            shotLayer.updateAll();
        }
    }

    // Leaving the game for the front end drops it; entering the game from the front end starts
    // one behind the loading screen. Every entry to the game (re)loads the map through
    // GameScreen.update.
    private void enter(byte next) {
        if (next == 2 && state != 2) {
            gameplay.destroyGame();
            textBox.clear();
            controller = new GameController();
            controller.init(this, midlet);
        } else if (next == 3) {
            if (state == 2) {
                controller.release();
                controller = null;
                loadStep = 0;
                return;
            }
            GameScreen.screen = 0;
            gameplay.update();
        }
        state = next;
    }

    static void setState(byte next) {
        requestedState = next;
    }

    protected synchronized void paint(Graphics g) {
        if (loadStep >= 0) {
            gameplay.drawLoadingScreen(g, loadStep, 2);
        } else if (state == 2) {
            controller.paint(g);
        } else if (state == 3) {
            gameplay.render(g);
        } else if (state == 4) {
            gameplay.drawScreen(g);
        }
    }

    // Number keys, '*', '#' and the soft keys pass as their codes; other keys as game actions.
    private int toKey(int keyCode) {
        if ((keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) || keyCode == KEY_STAR || keyCode == KEY_POUND
                || keyCode == -6 || keyCode == -7) {
            return keyCode;
        }
        int action = getGameAction(keyCode);
        return action != 0 ? action : keyCode;
    }

    protected synchronized void keyPressed(int keyCode) {
        int key = toKey(keyCode);
        if (loadStep >= 0) {
            return;
        } else if (state == 2) {
            controller.handleKey(key);
        } else if (state == 3) {
            gameplay.dispatchKey(key);
        } else if (state == 4) {
            gameplay.handleStateKey(key);
        }
    }

    protected synchronized void keyReleased(int keyCode) {
        int key = toKey(keyCode);
        if (loadStep >= 0) {
            return;
        } else if (state == 2) {
            controller.onKeyReleased(key);
        } else if (state == 3) {
            gameplay.forwardKeyToScreen(key);
        }
    }

    // Shakes the view for a few frames at an impact.
    void shakeView(int strength) {
        shakeFrames = strength * 3;
    }

    /** Starts a frame on the whole screen, shifted while a shake lasts. */
    void prepareFrame(Graphics g) {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, screenWidth, screenHeight);
        if (shakeFrames > 0) {
            shakeFrames--;
            g.translate(shakeFrames % 2 == 0 ? 2 : -2, 0);
        }
    }

    /** Soft-key labels: left at the bottom left, right at the bottom right; -1 draws none. */
    static void drawSoftKeys(Graphics g, byte left, byte right, int rgb) {
        g.setColor(rgb);
        g.setFont(font);
        if (left >= 0) {
            g.drawString(softKeyLabels[left], 2, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
        }
        if (right >= 0) {
            g.drawString(softKeyLabels[right], screenWidth - 2, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }
}
