/**
 * One enemy's state. GameCanvas keeps eight of them in enemies[] and reads and writes the members
 * directly.
 */
public final class Enemy {
    // Screen x of the left edge and bottom y (40 + row * 9), in pixels.
    int x;
    int y;
    // 1 idle, 2 walk, 3 attack, 4 hurt, 5 dying, 6 wind-up, 7 stagger.
    byte state;
    // The npcStats row and npc_N sprite set.
    byte type;
    // True while the enemy faces and walks left; its sprite is then drawn unmirrored.
    boolean facingLeft;
    int hp;
    // Attack-animation frame and state-6 wind-up counter.
    byte frame;
    byte waitFrame;
    // Body width and attack reach, in tiles.
    byte width;
    int range;
    byte speed;
    byte damage;
    int reward;
    // 0 aligns with the player's row, 1 walks left past the player, anything else only moves
    // horizontally.
    byte mode;
    boolean removed;
    boolean invulnerable;
    boolean invisible;
    boolean disabled;
    boolean active;
    boolean descending;
    boolean reversed;

    // createNpcs also passes a constant 3 (look) and a code-dependent variant that nothing reads.
    public Enemy(int x, int y, byte look, byte state, boolean active, byte type, byte variant, int hp,
            byte speed, int range, byte damage, byte width, byte frame, byte waitFrame, int reward,
            boolean removed, boolean facingLeft, byte mode, boolean invulnerable) {
        this.x = x;
        this.y = y;
        this.state = state;
        this.active = active;
        this.type = type;
        this.hp = hp;
        this.speed = speed;
        this.range = range;
        this.damage = damage;
        this.width = width;
        this.frame = frame;
        this.waitFrame = waitFrame;
        this.reward = reward;
        this.removed = removed;
        this.facingLeft = facingLeft;
        this.mode = mode;
        this.invulnerable = invulnerable;
    }
}
