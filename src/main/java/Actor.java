import javax.microedition.lcdui.Image;

/**
 * A unit as the status screens and the battle panels show it. side is 0 or 1, and the panels use
 * it as a switch between their two layouts.
 */
public final class Actor {

    public static final byte SIDE_LEFT = 0;
    public static final byte SIDE_RIGHT = 1;
    public static int money;
    public static int unlockLevel;
    public static Image attNumImage;
    public static Image medicNumImage;
    public static Image missImage;

    public byte side;
    public int heroIndex;
    public int uid;
    public byte gaugeRow;
    public byte portraitId;
    public byte spriteId;
    public byte groupIndex;
    public byte frame;
    public byte level;
    public short attack;
    public short defense;
    public short speed;
    public short hp;
    public short maxHp;
    public short magic;
    public short magicDefense;
    public short mobility;
    public short hitRate;
    public short evadeRate;
    public short range;
    public short critRate;
    public short blockRate;
    public short luckRate;
    public byte[] skillIds;
    public byte skillCount;

    /**
     * A unit restored from a battle record: kind is its hero index and portrait, group its group,
     * value its gauge and variant its name row.
     */
    public Actor(byte kind, byte group, int value, byte variant, byte side) {
        heroIndex = kind;
        portraitId = kind;
        groupIndex = group;
        hp = (short) value;
        maxHp = 100;
        gaugeRow = variant;
        this.side = side;
    }

    /**
     * A hero as the status page shows it, each value where the equipment preview puts the same
     * hero value: hp, mp and sp are shown full (current and maximum), exp fills the gauge of 100,
     * and the hero's skills are listed in slot order.
     */
    public Actor(HeadRef hero) {
        side = SIDE_LEFT;
        heroIndex = MainScene.heroes.indexOf(hero);
        gaugeRow = hero.heroId;
        portraitId = hero.portraitId;
        frame = hero.weaponKind;
        level = hero.level;
        attack = magic = hero.hp;
        defense = magicDefense = hero.mp;
        speed = mobility = hero.sp;
        hitRate = hero.attack;
        evadeRate = hero.defense;
        range = hero.magicAttack;
        critRate = hero.magicDefense;
        blockRate = hero.agility;
        luckRate = hero.luck;
        hp = hero.exp;
        maxHp = 100;
        byte[] slots = {hero.skill1Id, hero.skill2Id, hero.skill3Id, hero.skill4Id, hero.skill5Id, hero.skill6Id, hero.skill7Id};
        skillIds = new byte[7];
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] >= 0) {
                skillIds[skillCount++] = slots[i];
            }
        }
    }
}
