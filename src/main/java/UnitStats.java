/**
 * Mutable record of sixteen public byte and short fields with no methods; GameTables.units is
 * typed as an array of it.
 */
public final class UnitStats {
   public byte type;
   public short hp;
   public short icon;
   public byte kind;
   public short hpBonus;
   public short mpBonus;
   public byte spBonus;
   public short attackBonus;
   public short defenseBonus;
   public short magicAttackBonus;
   public short magicDefenseBonus;
   public short agilityBonus;
   public short luckBonus;
   public byte skill1;
   public byte skill2;
   public short price;
}
