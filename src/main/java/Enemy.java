/**
 * A skeleton (type 11) or a witch (type 12): an actor that steps one cell toward Jack each move,
 * rows before columns. The two types use separate frame sets and tile flags.
 */
final class Enemy extends Actor {
    private int stunTicks;
    private Animation idleAnim = new Animation();
    private Animation walkUpAnim = new Animation();
    private Animation walkRightAnim = new Animation();
    private Animation walkDownAnim = new Animation();
    private Animation walkLeftAnim = new Animation();
    private Animation exitAnim = new Animation();
    private boolean exitReached;

    /**
     * Type 11 starts at frame index 0 and any other type at 24, which is the first idle frame of
     * each type's set in setupAnim.
     */
    public Enemy(int col, int row, int type) {

        this.type = type;

        if (this.type == 11) {

            this.initAt(col, row, 0);

        } else {

            this.initAt(col, row, 24);

        }

    }

    /**
     * Runs Actor's setup first and returns false untouched if it fails. Then it faces down (dir 2,
     * the walkDownAnim case in update), halves the step size, clears the hold state and puts the
     * view on layer 1 of image set 1.
     */
    public final boolean initAt(int col, int row, int frameIndex) {

        if (!super.initAt(col, row, frameIndex)) {

            return false;

        }

        this.dir = 2;
        this.stepSize /= 2;
        this.stunTicks = 0;
        this.view.layer = 1;
        this.view.imageSet = 1;
        this.exitReached = false;

        return true;
    }


    /**
     * The first two setFrames arguments are the first frame and the frame count, as the held exit
     * frame first + count - 1 shows. For type 11 the exit frames are 4 to 7; for other types they
     * are 44 to 49.
     */
    public final void setupAnim() {

        if (this.type == 11) {
            this.idleAnim.setFrames(0, 4, 3);
            this.walkUpAnim.setFrames(8, 4, 2);
            this.walkRightAnim.setFrames(12, 4, 2);
            this.walkDownAnim.setFrames(16, 4, 2);
            this.walkLeftAnim.setFrames(20, 4, 2);
            this.exitAnim.setFrames(4, 4, 3);

        } else {
            this.idleAnim.setFrames(24, 4, 3);
            this.walkUpAnim.setFrames(28, 4, 1);
            this.walkRightAnim.setFrames(32, 4, 1);
            this.walkDownAnim.setFrames(36, 4, 1);
            this.walkLeftAnim.setFrames(40, 4, 1);
            this.exitAnim.setFrames(44, 6, 4);

        }

        this.view.frame = this.idleAnim.first;
    }

    /**
     * Bits are ORed into the existing tileFlags, so earlier bits stay set. Type 11 gets bit 2 on
     * top of the 16 and 4 that both types get, and bit 4 is cleared again when an enemy starts
     * leaving.
     */
    public final void applyTypeFlags() {
        if (this.type == 11) {
            this.tileFlags = (char) (tileFlags | 2 | 16 | 4);
        } else {
            this.tileFlags = (char) (tileFlags | 16 | 4);
        }

        this.blockMask = 64;
        this.stopMask = 31;
    }

    /**
     * Actor's update runs first. State 3 plays exitAnim through to its end and then marks the
     * enemy dead; the other states pick a step and then advance the animation for the current
     * state.
     */
    public final void update() {
        super.update();

        if (this.state == 3) {
            if (this.advance(this.exitAnim)) {

                this.dead = true;
            }

        } else {

            if (this.state == 0) {

                if (this.type == 11) {

                    // stunTicks is non-zero only after onHit sets it to 1. Until it is reset,
                    // type 11 plays exitAnim once, holds it, and does not move.
                    if (this.stunTicks != 0) {
                        if (!this.exitReached && this.advance(this.exitAnim)) {

                            this.exitReached = true;
                            // Keep showing the last exit frame, first + count - 1.
                            this.view.frame = this.exitAnim.first + this.exitAnim.count - 1;
                        }

                        // Hold for 90 ticks, then go back to idle.
                        if (90 <= this.stunTicks++) {
                            // stunTicks is compared before it is incremented and starts at 1, so this
                            // runs on the 90th held tick.
                            this.resetMoveTicks();
                            this.advance(this.idleAnim);
                            this.stunTicks = 0;
                            this.exitReached = false;
                        }

                        return;
                    }
                }
                else if ((Actor.game.board.getFlag(this.col, this.row) & 0x40) != 0) {

                    this.state = 3;
                    this.tileFlags = (char) (tileFlags & -5);
                    this.resetMoveTicks();
                    this.view.frame = this.exitAnim.first;
                    return;
                }

                // Step toward Jack along the rows first, then along the columns.
                boolean hasMovedCharacter = false;
                // Columns are tried only if rows already match or the row step failed. For
                // example, with the enemy in row 3, column 2 and Jack in row 3, column 5, it tries
                // column 3.
                if (this.row != Actor.game.jack.row) {

                    if (this.row < Actor.game.jack.row) {

                        hasMovedCharacter = this.tryStep(this.col, this.row + 1);
                        // Move ticks restart only when the step goes in a new direction (0 up, 1
                        // right, 2 down, 3 left); a step in the current direction keeps its
                        // timing.
                        if (this.dir != 2 && hasMovedCharacter) {

                            this.resetMoveTicks();
                        }

                    } else {

                        hasMovedCharacter = this.tryStep(this.col, this.row - 1);
                        if (this.dir != 0 && hasMovedCharacter) {

                            this.resetMoveTicks();
                        }

                    }
                }

                if (!hasMovedCharacter) {

                    if (this.col != Actor.game.jack.col) {

                        if (this.col < Actor.game.jack.col) {

                            hasMovedCharacter = this.tryStep(this.col + 1, this.row);
                            if (this.dir != 1 && hasMovedCharacter) {

                                this.resetMoveTicks();
                            }

                        } else {

                            hasMovedCharacter = this.tryStep(this.col - 1, this.row);
                            if (this.dir != 3 && hasMovedCharacter) {


                                this.resetMoveTicks();
                            }
                        }
                    }
                }
            }


            // state is read again after the step attempt, so any change made earlier in this
            // update decides which animation advances.
            if (this.state == 1) {

                // There is no default case, so a dir outside 0 to 3 advances no walk animation.
                switch (this.dir) {

                    case 0:

                        this.advance(this.walkUpAnim);
                    break;
                    case 1:

                        this.advance(this.walkRightAnim);
                    break;
                    case 2:

                        this.advance(this.walkDownAnim);
                    break;
                    case 3:

                        this.advance(this.walkLeftAnim);
                    break;
                }
            }
            if (this.state == 0) {

                this.advance(this.idleAnim);
            }
        }
    }

    public final void onCollect() {
        // This compares the whole flag value with 32, not a single bit; any other combination on
        // Jack's cell falls through.
        if (Actor.game.board.getFlag(Actor.game.jack.col, Actor.game.jack.row) == 32) {

            return;
        }
        // Jack does not lose while a hold started by onHit is running.
        if (this.stunTicks == 0) {

            Actor.game.jack.lost = true;
        }
    }

    public final void onHit() {

        // Starting at 1 makes stunTicks non-zero straight away, so onCollect stops costing Jack
        // the game on the same tick. Only update for type 11 in state 0 counts it up.
        this.stunTicks = 1;
        this.resetMoveTicks();
    }
}
