package engine.world;

import javax.microedition.lcdui.Graphics;

import lib.gfx.SpriteDrawer;

/**
 * A layer of sprite items. Each slot holds one item: position, type, variant, facing, the
 * param, target and value the scripts and behaviours use, the current action with its animation
 * step, a cooldown byte and status timers. Speeds and boxes come from the item's sprite step.
 * updateAll runs update(i) for every live item each frame; a subclass gives its types their
 * behaviour there and ends with updateSprite(i), which counts the timers down and moves unsteered
 * items by their speed. Drawing steps the animation (resetAnim, then nextFrame), calling
 * onActionEnd(i) when an action's last step ends. A plain Board drops each item when its action
 * ends.
 */
public class Board {
    private final boolean steered;
    private int capacity;
    private int[] xs;
    private int[] ys;
    private short[] types;
    private byte[] variants;
    private byte[] extras;
    private boolean[] flips;
    private byte[] params;
    private byte[] targets;
    private int[] actions;
    private short[] values;
    private int[] frames;
    private int[] frameTimers;
    private int[] shown;
    private boolean[] removed;
    private byte[] cooldowns;
    private int[][] statuses;

    /**
     * With steered set, the subclass moves its items itself (by getSpeedX/Y); otherwise each step
     * moves them by their speed. A layer starts with 100 slots and 3 status kinds.
     */
    public Board(boolean steered) {
        this.steered = steered;
        onInit();
        setup(100, (byte) 3);
    }

    /** Drops every item and makes room for capacity items with statusKinds status timers each. */
    public void setup(int capacity, byte statusKinds) {
        onStop();
        this.capacity = capacity;
        xs = new int[capacity];
        ys = new int[capacity];
        types = new short[capacity];
        variants = new byte[capacity];
        extras = new byte[capacity];
        flips = new boolean[capacity];
        params = new byte[capacity];
        targets = new byte[capacity];
        actions = new int[capacity];
        values = new short[capacity];
        frames = new int[capacity];
        frameTimers = new int[capacity];
        shown = new int[capacity];
        removed = new boolean[capacity];
        cooldowns = new byte[capacity];
        statuses = new int[statusKinds][capacity];
        for (int i = 0; i < capacity; i++) {
            removed[i] = true;
        }
        onStart();
    }

    // Called once the slots are (re)made.
    public void onStart() {
    }

    // Called before the slots are (re)made.
    public void onStop() {
    }

    // Called once, when the layer is built.
    public void onInit() {
    }

    // Per-frame behaviour of a live item; a plain Board only steps its sprite.
    public void update(int i) {
        updateSprite(i);
    }

    // The last step of item i's action has ended; a plain Board drops the item.
    public void onActionEnd(int i) {
        setRemoved(i, true);
    }

    public void updateAll() {
        for (int i = 0; i < capacity; i++) {
            if (!removed[i]) {
                update(i);
            }
        }
    }

    /**
     * Counts item i's status timers down and moves it by its speed unless the layer is steered.
     */
    public void updateSprite(int i) {
        if (removed[i]) {
            return;
        }
        for (int k = 0; k < statuses.length; k++) {
            if (statuses[k][i] > 0) {
                statuses[k][i]--;
            }
        }
        if (!steered) {
            xs[i] += getSpeedX(i);
            ys[i] += getSpeedY(i);
        }
    }

    // Takes the image item i shows this frame from its action step.
    public void resetAnim(int i) {
        shown[i] = step(i, SpriteDrawer.FRAME);
    }

    /**
     * Advances item i's animation by one tick: each step lasts its ticks, and after the last step
     * the action starts over at step 0 and onActionEnd(i) runs (it may set another action).
     */
    public void nextFrame(int i) {
        frameTimers[i]++;
        if (frameTimers[i] >= SpriteDrawer.getStep(types[i], actions[i], frames[i], SpriteDrawer.TICKS)) {
            frameTimers[i] = 0;
            frames[i]++;
            if (frames[i] >= SpriteDrawer.getStepCount(types[i], actions[i])) {
                frames[i] = 0;
                onActionEnd(i);
            }
        }
    }

    /** Puts a new item in the first free slot and returns that slot, or -1 when all are taken. */
    public int spawn(int x, int y, short type, byte variant, byte extra, boolean flipped, String name,
            byte param, byte target, byte action, short value) {
        for (int i = 0; i < capacity; i++) {
            if (removed[i]) {
                spawnInSlot(i, x, y, type, variant, extra, flipped, name, param, target, action, value);
                return i;
            }
        }
        return -1;
    }

    /** Puts a new item in slot i, replacing what was there. The name is not kept. */
    public void spawnInSlot(int i, int x, int y, short type, byte variant, byte extra, boolean flipped,
            String name, byte param, byte target, byte action, short value) {
        xs[i] = x;
        ys[i] = y;
        types[i] = type;
        variants[i] = variant;
        extras[i] = extra;
        flips[i] = flipped;
        params[i] = param;
        targets[i] = target;
        values[i] = value;
        cooldowns[i] = 0;
        for (int k = 0; k < statuses.length; k++) {
            statuses[k][i] = 0;
        }
        removed[i] = false;
        setAction(i, action, 0);
    }

    public int count() {
        return capacity;
    }

    public boolean isRemoved(int i) {
        return removed[i];
    }

    public void setRemoved(int i, boolean b) {
        removed[i] = b;
    }

    // First live item with this value, or -1.
    public int indexOf(short value) {
        for (int i = 0; i < capacity; i++) {
            if (!removed[i] && values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    // First live item of this type, or -1.
    public int indexOfType(short type) {
        for (int i = 0; i < capacity; i++) {
            if (!removed[i] && types[i] == type) {
                return i;
            }
        }
        return -1;
    }

    public int getX(int i) {
        return xs[i];
    }

    public int getY(int i) {
        return ys[i];
    }

    public void setPosition(int i, int x, int y) {
        xs[i] = x;
        ys[i] = y;
    }

    public void moveBy(int i, byte dx, byte dy) {
        xs[i] += dx;
        ys[i] += dy;
    }

    public short getType(int i) {
        return types[i];
    }

    public byte getVariant(int i) {
        return variants[i];
    }

    public byte getExtra(int i) {
        return extras[i];
    }

    // Flipped items face left.
    public boolean isFlipped(int i) {
        return flips[i];
    }

    public void setFlipped(int i, boolean flipped) {
        flips[i] = flipped;
    }

    public byte getParam(int i) {
        return params[i];
    }

    public void setParam(int i, byte param) {
        params[i] = param;
    }

    public byte getTarget(int i) {
        return targets[i];
    }

    public short getValue(int i) {
        return values[i];
    }

    public int getAction(int i) {
        return actions[i];
    }

    // Starts action at the given step.
    public void setAction(int i, int action, int frame) {
        actions[i] = action;
        frames[i] = frame;
        frameTimers[i] = 0;
    }

    // The current step of the action.
    public int getFrame(int i) {
        return frames[i];
    }

    // Ticks spent in the current step; 0 on the step's first tick.
    public int getFrameTimer(int i) {
        return frameTimers[i];
    }

    public byte getCooldown(int i) {
        return cooldowns[i];
    }

    public void setCooldown(int i, byte cooldown) {
        cooldowns[i] = cooldown;
    }

    public boolean hasStatus(int kind, int i) {
        return statuses[kind][i] > 0;
    }

    // Status kind of item i lasts the given number of ticks.
    public void setStatus(int kind, int i, int ticks) {
        statuses[kind][i] = ticks;
    }

    private int step(int i, int field) {
        return SpriteDrawer.getStep(types[i], actions[i], frames[i], field);
    }

    private short box(int i, int field) {
        return (short) SpriteDrawer.getBox(types[i], step(i, SpriteDrawer.FRAME), field, flips[i]);
    }

    public int getSpeedX(int i) {
        return flips[i] ? -step(i, SpriteDrawer.SPEED_X) : step(i, SpriteDrawer.SPEED_X);
    }

    public int getSpeedY(int i) {
        return step(i, SpriteDrawer.SPEED_Y);
    }

    // Body box, as offsets from the position and a size.
    public short getBodyX(int i) {
        return box(i, SpriteDrawer.BODY_X);
    }

    public short getBodyY(int i) {
        return box(i, SpriteDrawer.BODY_Y);
    }

    public short getBodyW(int i) {
        return box(i, SpriteDrawer.BODY_W);
    }

    public short getBodyH(int i) {
        return box(i, SpriteDrawer.BODY_H);
    }

    // Attack box; zero-sized on steps that do not strike.
    public short getAttackX(int i) {
        return box(i, SpriteDrawer.ATTACK_X);
    }

    public short getAttackY(int i) {
        return box(i, SpriteDrawer.ATTACK_Y);
    }

    public short getAttackW(int i) {
        return box(i, SpriteDrawer.ATTACK_W);
    }

    public short getAttackH(int i) {
        return box(i, SpriteDrawer.ATTACK_H);
    }

    // Whether item i's current image lies at least partly in the view.
    public boolean isInView(int i) {
        return SpriteDrawer.isVisible(types[i], (byte) shown[i], xs[i], ys[i], flips[i]);
    }

    public void drawItem(Graphics g, int i) {
        SpriteDrawer.drawSprite(g, xs[i], ys[i], types[i], (byte) shown[i], flips[i]);
    }

    // Draws every live item in the view, in slot order, and steps their animations.
    public void draw(Graphics g) {
        draw(g, null, false);
    }

    /**
     * Draws every live item in the view and steps its animation. With sorted set the items go to
     * view instead, which draws the items of all sorted layers by depth in drawOverlay.
     */
    public void draw(Graphics g, CameraView view, boolean sorted) {
        for (int i = 0; i < capacity; i++) {
            if (!removed[i]) {
                resetAnim(i);
                if (isInView(i)) {
                    if (sorted) {
                        view.add(this, i);
                    } else {
                        drawItem(g, i);
                    }
                }
                nextFrame(i);
            }
        }
    }
}
