/**
 * A plain mutable field holder. Its byte fields hold at most 127.
 */
public final class UnitStats {
   public byte type;
   public short hp;
   public short maxHp;
   public byte mp;
   public short maxMp;
   public short attack;
   public byte defense;
   public short speed;
   public short magic;
   public short magicDefense;
   public short hit;
   public short evade;
   public short range;
   public byte level;
   public byte rank;
   public short exp;
}
