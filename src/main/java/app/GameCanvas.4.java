package app;

import javax.microedition.lcdui.Graphics;

/**
 * roster and currentScene are static, so every instance shares one move table and initSlots on any
 * instance replaces it for all. buffer is per instance and only arrangeOrder writes it.
 */
public final class GameCanvas {

    /**
     * This is the roster length, and initSlots writes indexes up to 29. Any value under 30 makes
     * the roster[29] block throw ArrayIndexOutOfBoundsException.
     */
    public static final int GV_SIZE = 30;

    public static Move[] roster;
    /**
     * initSlots uses this as a cursor while filling entries. After it returns, this refers to
     * roster[29], not roster[0].
     */
    public static Move currentScene = null;

    /**
     * Nothing in this class allocates this array. arrangeOrder needs it to be non-null with at
     * least six elements. Every branch there writes indexes 0 to 5 with a permutation of the
     * values 0 to 5.
     */
    public byte[] buffer;
    public boolean active = true;
    public boolean ready;
    public static byte[] buffer2;

    /**
     * Builds a fresh array each call, so a Move reference taken from an earlier roster keeps its
     * old values. The blocks below run out of index order (9 before 8, 16 before 11, and so on).
     * Each block writes its own object, so the order changes nothing except where currentScene
     * ends up. Index 14 has no block and keeps only what the loop and the Move constructor give
     * it.
     */
    public void initSlots() {
        roster = new Move[GV_SIZE];

        for (int i = 0; i < roster.length; i++)
        {
            roster[i] = new Move();

            // These six fields are reset on every slot whatever Move starts them at. No block
            // below sets tick or delay, so both are 0 on every entry. Slots whose block skips
            // offsetX, offsetY, knockback or knockDir keep 0 here, as roster[2], roster[13] and
            // roster[25] do for offsets.
            roster[i].offsetX   = 0;
            roster[i].offsetY   = 0;
            roster[i].tick      = 0;
            roster[i].knockback = 0;
            roster[i].knockDir  = 0;
            roster[i].delay     = 0;
        }

        // A field a block leaves out is not inherited from the previous block, because
        // currentScene now points at a different object. For example, roster[0] sets hitStun but
        // roster[1] does not, so roster[1] keeps the value it was constructed with.
        currentScene = roster[0];
        currentScene.type         = 7;
        currentScene.dir          = 1;
        currentScene.damage       = 20;
        currentScene.accuracy     = 0;
        currentScene.speed        = 0;
        currentScene.cost         = 5;
        currentScene.priority     = 0;
        currentScene.canCombo     = true;
        currentScene.hitStun      = 0;
        currentScene.hold         = 2;
        currentScene.recovery     = 3;
        currentScene.startFrame   = 24;
        currentScene.endFrame     = 7;
        currentScene.cancelable   = false;
        currentScene.step         = 1;

        currentScene = roster[1];
        currentScene.type         = 7;
        currentScene.dir          = 2;
        currentScene.damage       = 30;
        currentScene.accuracy     = 0;
        currentScene.speed        = 10;
        currentScene.cost         = 5;
        currentScene.priority     = 0;
        currentScene.canCombo     = false;
        currentScene.hold         = 0;
        currentScene.recovery     = 5;
        currentScene.startFrame   = 192;
        currentScene.endFrame     = 193;
        currentScene.cancelable   = false;
        currentScene.step         = 1;

        currentScene = roster[2];
        currentScene.type         = 6;
        currentScene.dir          = 1;
        currentScene.damage       = 30;
        currentScene.accuracy     = 15;
        currentScene.speed        = 75;
        currentScene.cost         = 15;
        currentScene.priority     = -1;
        currentScene.canCombo     = false;
        currentScene.startFrame   = 7;
        currentScene.endFrame     = 7;

        currentScene = roster[3];
        currentScene.type          = 3;
        currentScene.dir           = 1;
        currentScene.damage        = 30;
        currentScene.accuracy      = 25;
        currentScene.speed         = 0;
        currentScene.cost          = 5;
        currentScene.priority      = -1;
        currentScene.canCombo      = false;
        // hold and recovery are assigned twice in this block. The later pair wins, so this entry
        // ends with hold 1 and recovery 2.
        currentScene.hold          = 3;
        currentScene.recovery      = 5;
        currentScene.hold          = 1;
        currentScene.recovery      = 2;
        currentScene.startFrame    = 69;
        currentScene.endFrame      = 67;
        currentScene.invincible    = true;

        currentScene = roster[4];
        currentScene.type          = 3;
        currentScene.dir           = 1;
        currentScene.damage        = 40;
        currentScene.accuracy      = 25;
        currentScene.speed         = 0;
        currentScene.cost          = 10;
        currentScene.priority      = -1;
        currentScene.canCombo      = false;
        // hold, recovery and step are each reassigned further down. The entry ends with hold 2,
        // recovery 3 and step 2, and the values on these first lines have no effect.
        currentScene.hold          = 4;
        currentScene.recovery      = 5;
        currentScene.startFrame    = 66;
        currentScene.endFrame      = 67;
        currentScene.offsetX       = 19;
        currentScene.offsetY       = 9;
        currentScene.step          = 4;
        currentScene.hold          = 2;
        currentScene.recovery      = 3;
        currentScene.step          = 2;

        currentScene = roster[5];
        currentScene.type        = 5;
        currentScene.dir         = 0;
        currentScene.damage      = 20;
        currentScene.accuracy    = 0;
        currentScene.speed       = 0;
        currentScene.cost        = 10;
        currentScene.priority    = -1;
        currentScene.canCombo    = false;
        currentScene.cancelable  = true;
        currentScene.startFrame  = 31;
        currentScene.endFrame    = 30;
        currentScene.invincible  = true;

        currentScene = roster[6];
        currentScene.type        = 5;
        currentScene.dir         = 0;
        currentScene.damage      = 100;
        currentScene.accuracy    = 75;
        currentScene.speed       = 100;
        currentScene.cost        = 50;
        currentScene.priority    = -1;
        currentScene.canCombo    = true;
        currentScene.hitStun     = 5;
        currentScene.counterable = true;
        currentScene.startFrame  = 0;
        currentScene.endFrame    = 0;
        currentScene.invincible  = true;
        currentScene.cancelable  = true;
        currentScene.step        = 4;
        currentScene.knockback   = 1;
        currentScene.knockDir    = -5;

        // roster[17] repeats this step, offset and knockback set (8, 15, 2, 8, 7) but differs in
        // dir and damage. The two are separate objects, so editing one leaves the other unchanged.
        currentScene = roster[7];
        currentScene.type        = 5;
        currentScene.dir         = 0;
        currentScene.damage      = 100;
        currentScene.accuracy    = 75;
        currentScene.speed       = 0;
        currentScene.cost        = 50;
        currentScene.priority    = -1;
        currentScene.canCombo    = true;
        currentScene.hitStun     = 5;
        currentScene.counterable = true;
        currentScene.startFrame  = 0;
        currentScene.endFrame    = 0;
        currentScene.invincible  = true;
        currentScene.cancelable  = true;
        currentScene.step        = 8;
        currentScene.offsetX     = 15;
        currentScene.offsetY     = 2;
        currentScene.knockback   = 8;
        currentScene.knockDir    = 7;

        currentScene = roster[9];
        currentScene.type        = 5;
        currentScene.dir         = 0;
        currentScene.damage      = 100;
        currentScene.accuracy    = 75;
        currentScene.speed       = 0;
        currentScene.cost        = 50;
        currentScene.priority    = -1;
        currentScene.canCombo    = true;
        currentScene.hitStun     = 5;
        currentScene.counterable = true;
        currentScene.startFrame  = 0;
        currentScene.endFrame    = 0;
        currentScene.invincible  = true;
        currentScene.step        = 4;
        currentScene.offsetX     = -7;
        currentScene.offsetY     = 1;
        currentScene.knockback   = -100;
        currentScene.knockDir    = 9;

        // roster[23] repeats this step, offset and knockback set (7, -8, 1, -13, 0). As with 7 and
        // 17, each copy has to be edited on its own.
        currentScene = roster[8];
        currentScene.type        = 5;
        currentScene.dir         = 0;
        currentScene.damage      = 100;
        currentScene.accuracy    = 75;
        currentScene.speed       = 100;
        currentScene.cost        = 50;
        currentScene.priority    = -1;
        currentScene.canCombo    = true;
        currentScene.hitStun     = 5;
        currentScene.startFrame  = 0;
        currentScene.endFrame    = 0;
        currentScene.invincible  = true;
        currentScene.counterable = true;
        currentScene.step        = 7;
        currentScene.offsetX     = -8;
        currentScene.offsetY     = 1;
        currentScene.knockback   = -13;
        currentScene.knockDir    = 0;
        currentScene.cancelable  = true;

        currentScene = roster[16];
        currentScene.type        = 4;
        currentScene.dir         = 0;
        currentScene.damage      = 50;
        currentScene.accuracy    = -1;
        currentScene.speed       = -1;
        currentScene.cost        = 25;
        currentScene.priority    = -1;
        currentScene.canCombo    = true;
        currentScene.hitStun     = 6;
        currentScene.step        = 1;
        currentScene.startFrame  = 0;
        currentScene.endFrame    = 0;
        currentScene.invincible  = true;
        currentScene.cancelable  = true;

        currentScene = roster[11];
        currentScene.type        = 4;
        currentScene.dir         = 2;
        currentScene.damage      = 75;
        currentScene.accuracy    = 75;
        currentScene.speed       = 100;
        currentScene.cost        = 20;
        currentScene.priority    = -1;
        currentScene.canCombo    = true;
        currentScene.hitStun     = -1;
        currentScene.hold        = 2;
        currentScene.recovery    = 3;
        currentScene.step        = 1;
        // step is written twice with the same value, so it ends at 1.
        currentScene.step        = 1;
        currentScene.startFrame  = 23;
        currentScene.endFrame    = 7;

        currentScene = roster[13];
        currentScene.type        = 2;
        currentScene.dir         = -1;
        currentScene.damage      = 75;
        currentScene.accuracy    = 50;
        currentScene.speed       = 100;
        currentScene.cost        = 20;
        currentScene.priority    = -1;
        currentScene.canCombo    = true;
        currentScene.hitStun     = -1;
        currentScene.startFrame  = 143;
        currentScene.endFrame    = 67;

        currentScene = roster[20];
        currentScene.type        = 7;
        currentScene.dir         = 1;
        currentScene.damage      = 200;
        currentScene.accuracy    = 100;
        currentScene.speed       = 0;
        currentScene.cost        = 0;
        currentScene.priority    = -1;
        currentScene.canCombo    = true;
        currentScene.hitStun     = 5;
        currentScene.counterable = true;
        currentScene.canRun      = true;
        currentScene.startFrame  = 91;
        currentScene.endFrame    = 90;
        currentScene.invincible  = true;
        // step is reassigned after cancelable, so this entry ends with step 2, not 5.
        currentScene.step        = 5;
        currentScene.cancelable  = true;
        currentScene.step        = 2;
        currentScene.offsetX     = -11;
        currentScene.offsetY     = 1;
        currentScene.knockback   = 20;
        currentScene.knockDir    = -1;

        currentScene = roster[24];
        currentScene.type        = 5;
        currentScene.dir         = 1;
        currentScene.damage      = 200;
        currentScene.accuracy    = 100;
        currentScene.speed       = 0;
        currentScene.cost        = 0;
        currentScene.priority    = -1;
        currentScene.canCombo    = true;
        currentScene.hitStun     = 5;
        currentScene.counterable = true;
        currentScene.canRun      = true;
        currentScene.startFrame  = 91;
        currentScene.endFrame    = 90;
        currentScene.invincible  = true;
        currentScene.cancelable  = true;
        currentScene.step        = 10;
        currentScene.offsetX     = -33;
        currentScene.offsetY     = 1;
        currentScene.knockback   = -18;
        currentScene.knockDir    = 3;

        currentScene = roster[22];
        currentScene.type        = 7;
        currentScene.dir         = 1;
        currentScene.damage      = 200;
        currentScene.accuracy    = 100;
        currentScene.speed       = 0;
        currentScene.cost        = 0;
        currentScene.priority    = -1;
        currentScene.canCombo    = true;
        currentScene.hitStun     = 5;
        currentScene.counterable = true;
        currentScene.canRun      = true;
        currentScene.startFrame  = 183;
        currentScene.endFrame    = 183;
        currentScene.invincible  = true;
        currentScene.cancelable  = true;
        currentScene.step        = 3;
        currentScene.offsetX     = 80;
        currentScene.offsetY     = 0;
        currentScene.knockback   = 25;
        currentScene.knockDir    = 1;

        currentScene = roster[19];
        currentScene.type        = 5;
        currentScene.dir         = 1;
        currentScene.damage      = 200;
        currentScene.accuracy    = 100;
        currentScene.speed       = 0;
        currentScene.cost        = 0;
        currentScene.priority    = -1;
        currentScene.canCombo    = true;
        currentScene.hitStun     = 5;
        currentScene.counterable = true;
        currentScene.canRun      = true;
        currentScene.startFrame  = 183;
        currentScene.endFrame    = 183;
        currentScene.invincible  = true;
        currentScene.cancelable  = true;
        currentScene.step        = 6;
        currentScene.offsetX     = 16;
        currentScene.offsetY     = 2;
        currentScene.knockback   = 23;
        currentScene.knockDir    = 3;

        currentScene = roster[26];
        currentScene.type        = 5;
        currentScene.dir         = 1;
        currentScene.damage      = 200;
        currentScene.accuracy    = 100;
        currentScene.speed       = 0;
        currentScene.cost        = 0;
        currentScene.priority    = -1;
        currentScene.canCombo    = true;
        currentScene.hitStun     = 5;
        currentScene.counterable = true;
        currentScene.canRun      = true;
        currentScene.startFrame  = 183;
        currentScene.endFrame    = 183;
        currentScene.invincible  = true;
        currentScene.cancelable  = true;
        currentScene.step        = 10;
        currentScene.offsetX     = -18;
        currentScene.knockback   = -18;
        currentScene.knockDir    = 2;

        currentScene = roster[18];
        currentScene.type        = 5;
        currentScene.dir         = 1;
        currentScene.damage      = 200;
        currentScene.accuracy    = 100;
        currentScene.speed       = 0;
        currentScene.cost        = 0;
        currentScene.priority    = -1;
        currentScene.canCombo    = true;
        currentScene.hitStun     = 5;
        currentScene.counterable = true;
        currentScene.canRun      = true;
        currentScene.startFrame  = 183;
        currentScene.endFrame    = 183;
        currentScene.invincible  = true;
        currentScene.cancelable  = true;
        currentScene.step        = 10;
        currentScene.offsetX     = 43;
        currentScene.offsetY     = 9;
        currentScene.knockback   = 28;
        currentScene.knockDir    = 1;

        currentScene = roster[25];
        currentScene.type        = 5;
        currentScene.dir         = 1;
        currentScene.damage      = 200;
        currentScene.accuracy    = 100;
        currentScene.speed       = 0;
        currentScene.cost        = 0;
        currentScene.priority    = -1;
        currentScene.canCombo    = true;
        currentScene.hitStun     = 5;
        currentScene.counterable = true;
        currentScene.canRun      = true;
        currentScene.startFrame  = 183;
        currentScene.endFrame    = 183;
        currentScene.invincible  = true;
        currentScene.cancelable  = true;
        currentScene.step        = 7;
        currentScene.knockback   = 14;
        currentScene.knockDir    = 1;

        currentScene = roster[21];
        currentScene.type        = 5;
        currentScene.dir         = 1;
        currentScene.damage      = 200;
        currentScene.accuracy    = 100;
        currentScene.speed       = 0;
        currentScene.cost        = 0;
        currentScene.priority    = -1;
        currentScene.canCombo    = true;
        currentScene.hitStun     = 5;
        currentScene.counterable = true;
        currentScene.canRun      = true;
        currentScene.startFrame  = 183;
        currentScene.endFrame    = 183;
        currentScene.invincible  = true;
        currentScene.cancelable  = true;
        currentScene.step        = 4;
        currentScene.offsetX     = 70;
        currentScene.offsetY     = 9;
        currentScene.knockback   = -33;
        currentScene.knockDir    = 5;

        currentScene = roster[27];
        currentScene.type        = 5;
        currentScene.dir         = 1;
        currentScene.damage      = 200;
        currentScene.accuracy    = 100;
        currentScene.speed       = 0;
        currentScene.cost        = 0;
        currentScene.priority    = -1;
        currentScene.canCombo    = true;
        currentScene.hitStun     = 5;
        currentScene.counterable = true;
        currentScene.canRun      = true;
        currentScene.startFrame  = 183;
        currentScene.endFrame    = 183;
        currentScene.invincible  = true;
        currentScene.cancelable  = true;
        currentScene.step        = 5;
        currentScene.offsetX     = 25;
        currentScene.knockback   = -36;
        currentScene.knockDir    = -1;

        currentScene = roster[28];
        currentScene.type        = 5;
        currentScene.dir         = 1;
        currentScene.damage      = 200;
        currentScene.accuracy    = 100;
        currentScene.speed       = 0;
        currentScene.cost        = 0;
        currentScene.priority    = -1;
        currentScene.canCombo    = true;
        currentScene.hitStun     = 5;
        currentScene.counterable = true;
        currentScene.canRun      = true;
        currentScene.startFrame  = 183;
        currentScene.endFrame    = 183;
        currentScene.invincible  = true;
        currentScene.cancelable  = true;
        currentScene.step        = 6;
        currentScene.offsetX     = 9;
        currentScene.offsetY     = -4;
        currentScene.knockback   = -4;
        currentScene.knockDir    = -2;

        currentScene = roster[17];
        currentScene.type        = 5;
        currentScene.dir         = 1;
        currentScene.damage      = 200;
        currentScene.accuracy    = 100;
        currentScene.speed       = 0;
        currentScene.cost        = 0;
        currentScene.priority    = -1;
        currentScene.canCombo    = true;
        currentScene.hitStun     = 5;
        currentScene.counterable = true;
        currentScene.canRun      = true;
        currentScene.startFrame  = 183;
        currentScene.endFrame    = 183;
        currentScene.invincible  = true;
        currentScene.cancelable  = true;
        currentScene.step        = 8;
        currentScene.offsetX     = 15;
        currentScene.offsetY     = 2;
        currentScene.knockback   = 8;
        currentScene.knockDir    = 7;

        currentScene = roster[23];
        currentScene.type        = 5;
        currentScene.dir         = 1;
        currentScene.damage      = 200;
        currentScene.accuracy    = 100;
        currentScene.speed       = 0;
        currentScene.cost        = 0;
        currentScene.priority    = -1;
        currentScene.canCombo    = true;
        currentScene.hitStun     = 5;
        currentScene.counterable = true;
        currentScene.canRun      = true;
        currentScene.startFrame  = 183;
        currentScene.endFrame    = 183;
        currentScene.invincible  = true;
        currentScene.cancelable  = true;
        currentScene.step        = 7;
        currentScene.offsetX     = -8;
        currentScene.offsetY     = 1;
        currentScene.knockback   = -13;
        currentScene.knockDir    = 0;

        currentScene = roster[12];
        currentScene.type        = 4;
        currentScene.dir         = 2;
        currentScene.damage      = 75;
        currentScene.accuracy    = 75;
        currentScene.speed       = 100;
        currentScene.cost        = 20;
        currentScene.priority    = -1;
        currentScene.canCombo    = true;
        currentScene.hitStun     = -1;
        currentScene.counterable = true;
        currentScene.startFrame  = 150;
        currentScene.endFrame    = 7;

        currentScene = roster[10];
        currentScene.type        = 4;
        currentScene.dir         = 1;
        currentScene.damage      = 75;
        currentScene.accuracy    = 75;
        currentScene.speed       = 100;
        currentScene.cost        = 20;
        currentScene.priority    = -1;
        currentScene.canCombo    = true;
        currentScene.hitStun     = -1;
        currentScene.counterable = true;
        currentScene.startFrame  = 182;
        currentScene.endFrame    = 7;
        currentScene.offsetX     = 19;

        currentScene = roster[15];
        currentScene.type       = 0;
        currentScene.dir        = 1;
        currentScene.damage     = 50;
        currentScene.accuracy   = 5;
        currentScene.speed      = 50;
        currentScene.cost       = 5;
        currentScene.priority   = -1;
        currentScene.canCombo   = false;
        currentScene.step       = 2;
        currentScene.startFrame = 0;
        currentScene.endFrame   = 7;

        // This is the last block run, which is why currentScene still points here when initSlots
        // returns.
        currentScene = roster[29];
        currentScene.type       = 5;
        currentScene.dir        = 1;
        currentScene.damage     = 0;
        currentScene.accuracy   = 0;
        currentScene.speed      = 0;
        currentScene.cost       = 0;
        currentScene.priority   = -1;
        currentScene.canCombo   = false;
        currentScene.invincible = true;
        currentScene.startFrame = 0;
        currentScene.endFrame   = 0;
    }

    public void render(Graphics g) {
        paintScene(g);
    }

    // Chooses the layer draw order and each fighter's slot from their grounded state and height
    public void arrangeOrder(Fighter p, Fighter e) {
        // When both fighters are grounded, neither slot is assigned. Both keep whatever an earlier
        // call or other code left in them.
        if ( p.grounded && e.grounded ) {
            buffer[0] = 0;
            buffer[1] = 1;
            buffer[2] = 2;
            buffer[3] = 3;
            buffer[4] = 5;
            buffer[5] = 4;
        } else if (p.grounded && !e.grounded ) {
            // An airborne fighter in state 4 always gets slot 2, whichever side it is on. The
            // mirrored branch for p does the same.
            if ( e.state == 4 ) {
                p.slot = 3;
                e.slot = 2;
                buffer[0] = 0;
                buffer[1] = 2;
                buffer[2] = 1;
                buffer[3] = 3;
                buffer[4] = 4;
                buffer[5] = 5;
            } else if ( e.state == 3 ) {
                // In the state 3 branches, the fighter with the smaller pos[1] takes slot 2, and
                // buffer stays 0 to 5 in order either way. Here the test is strict, so on equal
                // heights e takes slot 3 and p takes slot 2.
                if ( e.pos[1] < p.pos[1] ) {
                    e.slot = 2;
                    p.slot = 3;
                    buffer[0] = 0;
                    buffer[1] = 1;
                    buffer[2] = 2;
                    buffer[3] = 3;
                    buffer[4] = 4;
                    buffer[5] = 5;
                } else {
                    e.slot = 3;
                    p.slot = 2;
                    buffer[0] = 0;
                    buffer[1] = 1;
                    buffer[2] = 2;
                    buffer[3] = 3;
                    buffer[4] = 4;
                    buffer[5] = 5;
                }
            } else {
                // The 92 cut on pos[1] is repeated for p, e and both airborne fighters. Change all
                // four comparisons together, or mirrored situations will layer differently. At 92
                // or more the airborne fighter takes slot 3 and buffer swaps entries 3 and 4.
                if (e.pos[1] >= 92) {
                    p.slot = 2;
                    e.slot = 3;
                    buffer[0] = 0;
                    buffer[1] = 1;
                    buffer[2] = 2;
                    buffer[3] = 4;
                    buffer[4] = 3;
                    buffer[5] = 5;
                } else {
                    p.slot = 3;
                    e.slot = 2;
                    buffer[0] = 0;
                    buffer[1] = 2;
                    buffer[2] = 1;
                    buffer[3] = 3;
                    buffer[4] = 5;
                    buffer[5] = 4;
                }
            }
        } else if (!p.grounded && e.grounded ) {
            // This mirrors the branch above with p as the airborne fighter. The slot rules match,
            // but the buffer for a low airborne fighter differs from the e case (2, 0, 1, 3, 5, 4
            // against 0, 2, 1, 3, 5, 4).
            if ( p.state == 4 ) {
                p.slot = 2;
                e.slot = 3;
                buffer[0] = 0;
                buffer[1] = 2;
                buffer[2] = 1;
                buffer[3] = 3;
                buffer[4] = 4;
                buffer[5] = 5;
            } else if ( p.state == 3 ) {
                // The test here is non-strict, so on equal heights p again takes slot 2. A tie
                // gives p slot 2 in both mirrored state 3 branches.
                if ( p.pos[1] <= e.pos[1] ) {
                    p.slot = 2;
                    e.slot = 3;
                    buffer[0] = 0;
                    buffer[1] = 1;
                    buffer[2] = 2;
                    buffer[3] = 3;
                    buffer[4] = 4;
                    buffer[5] = 5;
                } else {
                    p.slot = 3;
                    e.slot = 2;
                    buffer[0] = 0;
                    buffer[1] = 1;
                    buffer[2] = 2;
                    buffer[3] = 3;
                    buffer[4] = 4;
                    buffer[5] = 5;
                }
            } else {
                if ( p.pos[1] >= 92 ) {
                    p.slot = 3;
                    e.slot = 2;
                    buffer[0] = 0;
                    buffer[1] = 1;
                    buffer[2] = 2;
                    buffer[3] = 4;
                    buffer[4] = 3;
                    buffer[5] = 5;
                } else {
                    p.slot = 2;
                    e.slot = 3;
                    buffer[0] = 2;
                    buffer[1] = 0;
                    buffer[2] = 1;
                    buffer[3] = 3;
                    buffer[4] = 5;
                    buffer[5] = 4;
                }
            }
        } else {
            // When both fighters are airborne, slots are not assigned and only buffer changes. The
            // layout depends only on how many of the two have pos[1] of 92 or more, not on state.
            // This flag is set from p's height alone, and crouchedEnemy covers e.
            boolean crouchedBoth = false;
            if (p.pos[1] >= 92) {
                crouchedBoth = true;
            }
            boolean crouchedEnemy = false;
            if ( e.pos[1] >= 92) {
                crouchedEnemy = true;
            }
            if ((crouchedBoth) && (crouchedEnemy)) {
                buffer[0] = 0;
                buffer[1] = 1;
                buffer[2] = 4;
                buffer[3] = 2;
                buffer[4] = 3;
                buffer[5] = 5;
            } else if ((!crouchedBoth) && (!crouchedEnemy)) {
                buffer[0] = 2;
                buffer[1] = 3;
                buffer[2] = 5;
                buffer[3] = 0;
                buffer[4] = 1;
                buffer[5] = 4;
            } else {
                buffer[0] = 2;
                buffer[1] = 0;
                buffer[2] = 1;
                buffer[3] = 4;
                buffer[4] = 3;
                buffer[5] = 5;
            }
        }
    }
}
