/**
 * A party member. MainScene.saveGame writes these fields in this order, GameScreen.loadGame reads
 * them back in the same order, and each /general.bin record holds them without heroId.
 */
public final class HeadRef {

    public byte heroId;
    public byte jobId;
    public byte portraitId;
    public byte elementId;
    public byte rank;
    public byte weaponKind;
    public byte weaponCategory;
    public byte armorCategory;
    public byte accessoryCategory;
    public byte level;
    public short hp;
    public short mp;
    public short sp;
    public short exp;
    public short attack;
    public short defense;
    public short magicAttack;
    public short magicDefense;
    public short agility;
    public short luck;
    public byte skill1Id;
    public byte skill1Level;
    public byte skill2Id;
    public byte skill2Level;
    public byte skill3Id;
    public byte skill3Level;
    public byte skill4Id;
    public byte skill4Level;
    public byte skill5Id;
    public byte skill5Level;
    public byte skill6Id;
    public byte skill6Level;
    public byte skill7Id;
    public byte skill7Level;
    public byte skillCount;
    public short equippedWeapon;
    public short equippedArmor;
    public short equippedAccessory;
    public short equippedExtra;
}
