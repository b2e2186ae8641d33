/*
 * Builds the game's shared lookup data once, when the class is first used, and publishes it as
 * public static fields. These fields hold the help text lines, two system fonts, the width of one
 * small-font glyph, four-way step tables and several row-per-index byte tables. Other code reads
 * them by index, and the static block runs strictly top to bottom. Every table is a plain array,
 * so a write through any field changes what all readers see, even where the field itself is final.
 * units is left null.
 */
import javax.microedition.lcdui.Font;

public final class GameTables {
   public static final String[] helpText = new String[]{"操作說明：", "左軟/*鍵/5：確定/選單", "方向鍵/2/8/4/6：方向", "右軟/#鍵：返回", "0鍵：選取我方可行動者", "向性相剋：", "水剋火，火剋土，土剋水；", "掉落的武器有附帶技能；", "利用好戰場內四種天氣，", "會對戰鬥有逆轉性影響！", "另請注意SP行動值消耗！"};
   public static Font smallFont;
   public static Font largeFont;
   /**
    * The width of one CJK glyph in the small font, cast to byte, so a width above 127 would wrap
    * to a negative value.
    */
   public static final byte charWidth;
   /**
    * Paired with dirDeltaY by direction index: 0 steps (x, y-1), 1 steps (x, y+1), 2 steps (x-1,
    * y), 3 steps (x+1, y). Moving from (5, 5) in direction 2 gives (4, 5).
    */
   public static final byte[] dirDeltaX;
   public static final byte[] dirDeltaY;
   public static byte[] speakerHeads;
   public static byte[][] portraitOffsets;
   /**
    * Stays null after class initialization, so indexing it before other code assigns an array
    * throws NullPointerException.
    */
   public static UnitStats[] units;
   public static byte[][] effectIds;
   public static byte[][] skillTypes;
   /**
    * final fixes only the array references; their rows and elements can still be overwritten.
    */
   public static final byte[][] terrainInfo;
   public static final byte[][] partyIndices;
   public static final short[][][] mapRegions;

   static {
      // The fonts must exist before charWidth reads from smallFont.
      smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
      charWidth = (byte)smallFont.charWidth('\u6b63');
      largeFont.charWidth('\u6b63');
      dirDeltaX = new byte[]{0, 0, -1, 1};
      dirDeltaY = new byte[]{-1, 1, 0, 0};
      // the following local tables are built but never stored
      byte[] itemCodes = new byte[118];
      itemCodes[0] = 1;
      itemCodes[2] = 3;
      itemCodes[3] = 6;
      itemCodes[4] = 24;
      itemCodes[5] = 2;
      itemCodes[6] = 5;
      itemCodes[7] = 8;
      itemCodes[8] = 10;
      itemCodes[9] = 9;
      itemCodes[10] = 4;
      itemCodes[11] = 11;
      itemCodes[12] = 11;
      itemCodes[13] = 12;
      itemCodes[14] = 12;
      itemCodes[15] = 31;
      itemCodes[16] = 23;
      itemCodes[17] = 31;
      itemCodes[18] = 32;
      itemCodes[19] = 34;
      itemCodes[20] = 25;
      itemCodes[21] = 11;
      itemCodes[22] = 11;
      itemCodes[23] = 12;
      itemCodes[24] = 12;
      itemCodes[25] = 23;
      itemCodes[26] = 1;
      itemCodes[27] = 5;
      itemCodes[28] = 21;
      itemCodes[29] = 25;
      itemCodes[30] = 22;
      itemCodes[31] = 34;
      itemCodes[32] = 25;
      itemCodes[34] = 31;
      itemCodes[35] = 6;
      itemCodes[36] = 3;
      itemCodes[37] = 1;
      itemCodes[38] = 33;
      itemCodes[39] = 23;
      itemCodes[40] = 10;
      itemCodes[41] = 36;
      itemCodes[42] = 24;
      itemCodes[43] = 2;
      itemCodes[44] = 7;
      itemCodes[45] = 23;
      itemCodes[46] = 25;
      itemCodes[47] = 21;
      itemCodes[48] = 23;
      itemCodes[49] = 31;
      itemCodes[50] = 33;
      itemCodes[51] = 21;
      itemCodes[52] = 13;
      itemCodes[53] = 34;
      itemCodes[54] = 15;
      itemCodes[56] = 11;
      itemCodes[57] = 11;
      itemCodes[58] = 12;
      itemCodes[59] = 12;
      itemCodes[60] = 1;
      itemCodes[62] = 10;
      itemCodes[63] = 5;
      itemCodes[64] = 3;
      itemCodes[65] = 32;
      itemCodes[66] = 4;
      itemCodes[67] = 7;
      itemCodes[68] = 6;
      itemCodes[69] = 1;
      itemCodes[70] = 31;
      itemCodes[71] = 34;
      itemCodes[72] = 33;
      itemCodes[73] = 25;
      itemCodes[74] = 25;
      itemCodes[75] = 22;
      itemCodes[76] = 1;
      itemCodes[77] = 6;
      itemCodes[78] = 5;
      itemCodes[79] = 10;
      itemCodes[80] = 3;
      itemCodes[81] = 1;
      itemCodes[82] = 10;
      itemCodes[83] = 3;
      itemCodes[84] = 1;
      itemCodes[85] = 3;
      itemCodes[86] = 5;
      itemCodes[87] = 6;
      itemCodes[88] = 33;
      itemCodes[89] = 31;
      itemCodes[90] = 34;
      itemCodes[91] = 25;
      itemCodes[92] = 25;
      itemCodes[93] = 34;
      itemCodes[94] = 31;
      itemCodes[95] = 1;
      itemCodes[96] = 3;
      itemCodes[97] = 33;
      itemCodes[98] = 32;
      itemCodes[99] = 11;
      itemCodes[100] = 11;
      itemCodes[101] = 11;
      itemCodes[102] = 2;
      itemCodes[103] = 10;
      itemCodes[104] = 9;
      itemCodes[105] = 33;
      itemCodes[106] = 1;
      itemCodes[107] = 23;
      itemCodes[108] = 3;
      itemCodes[109] = 8;
      itemCodes[110] = 1;
      itemCodes[111] = 3;
      itemCodes[112] = 3;
      itemCodes[113] = 10;
      itemCodes[114] = 14;
      itemCodes[115] = 14;
      itemCodes[116] = 11;
      itemCodes[117] = 11;
      // Has 118 entries, the same length as itemCodes, with values ranging from -1 to 14.
      byte[] itemGrades = new byte[]{1, 0, 2, 4, 12, 3, 5, 6, 7, 4, 5, 14, 14, 14, 14, 9, 10, 9, 9, 12, 13, 14, 14, 14, 14, 11, 1, 5, 9, 13, 9, 12, 13, 0, 9, 4, 2, 1, 10, 10, 7, -1, 12, 3, 5, 11, 13, 9, 8, -1, 12, -1, -1, -1, -1, 0, 14, 14, 14, 14, 1, 0, 7, 5, 2, 9, 5, 5, 4, 1, 9, 12, 10, 13, 13, 9, 1, 4, 5, 7, 2, 1, 7, 2, 1, 2, 5, 4, 11, 9, 12, 13, 13, 12, 9, 1, 2, 11, 9, 14, 14, 14, 3, 7, 4, 11, 1, 10, 2, 6, 1, 3, 2, 7, 14, 14, 14, 14};
      // Has 19 entries; indices 13 and 14 both hold 25, and the last two hold 0.
      speakerHeads = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 20, 25, 25, 28, 29, 0, 0};
      byte[] levelCounts = new byte[]{3, 3, 3, 2, 2, 2, 2, 1, 1, 2, 0, 1, 1, 0, 0, 2, 0, 0, 0};
      // There are 29 rows of exactly two bytes. Rows built with new byte[2] are {0, 0}, so only
      // rows 0 to 4, 6, 12, 19 and 24 carry nonzero values.
      byte[][] costs = new byte[29][];
      costs[0] = new byte[]{0, 5};
      costs[1] = new byte[]{9, 20};
      costs[2] = new byte[]{4, 14};
      costs[3] = new byte[]{0, 1};
      costs[4] = new byte[]{12, 14};
      costs[5] = new byte[2];
      costs[6] = new byte[]{0, 1};
      costs[7] = new byte[2];
      costs[8] = new byte[2];
      costs[9] = new byte[2];
      costs[10] = new byte[2];
      costs[11] = new byte[2];
      costs[12] = new byte[]{12, 0};
      costs[13] = new byte[2];
      costs[14] = new byte[2];
      costs[15] = new byte[2];
      costs[16] = new byte[2];
      costs[17] = new byte[2];
      costs[18] = new byte[2];
      costs[19] = new byte[]{12, 6};
      costs[20] = new byte[2];
      costs[21] = new byte[2];
      costs[22] = new byte[2];
      costs[23] = new byte[2];
      costs[24] = new byte[]{24, 0};
      costs[25] = new byte[2];
      costs[26] = new byte[2];
      costs[27] = new byte[2];
      costs[28] = new byte[2];
      // The public field shares this same array, so a write through portraitOffsets is seen by
      // every reader.
      portraitOffsets = costs;
      byte[] stageSizes = new byte[]{2, 2, 3, 5, 3, 3, 5, 4, 3, 3, 3, 5, 4};
      // Has 38 entries that never decrease, running from 0 to 14 with repeats.
      byte[] stageIndex = new byte[]{0, 1, 2, 3, 4, 4, 5, 5, 5, 5, 6, 7, 7, 8, 9, 9, 9, 9, 9, 9, 10, 10, 10, 10, 11, 11, 12, 12, 12, 12, 13, 13, 13, 13, 13, 13, 14, 14};
      units = null;
      // Has 24 rows. Row 0 is {0}, many rows are empty, and row 17 has two entries. A loop over a
      // row's length does nothing on an empty row, but reading element 0 there throws
      // ArrayIndexOutOfBoundsException.
      effectIds = new byte[][]{new byte[1], new byte[0], new byte[0], new byte[0], {-8}, {22}, new byte[0], new byte[0], new byte[0], new byte[0], {38}, {-8}, new byte[0], new byte[0], new byte[0], {51}, {56}, {56, 61}, {62}, new byte[0], new byte[0], {71}, new byte[0], {73}};
      // There are 24 rows, the same count as effectIds, terrainInfo and partyIndices.
      // Single-element rows are {0}.
      byte[][] skills = new byte[24][];
      skills[0] = new byte[]{-2};
      skills[1] = new byte[1];
      skills[2] = new byte[1];
      skills[3] = new byte[]{2, 3};
      skills[4] = new byte[]{-4};
      // Rows 5, 14, 15, 17 and 23 list 0 to 4. The other rows hold one value, either 0 or a
      // negative one (-2, -4 or -5).
      skills[5] = new byte[]{0, 1, 2, 3, 4};
      skills[6] = new byte[1];
      skills[7] = new byte[1];
      skills[8] = new byte[1];
      skills[9] = new byte[]{-2};
      skills[10] = new byte[1];
      skills[11] = new byte[]{-5};
      skills[12] = new byte[1];
      skills[13] = new byte[]{-5};
      skills[14] = new byte[]{0, 1, 2, 3, 4};
      skills[15] = new byte[]{0, 1, 2, 3, 4};
      skills[16] = new byte[1];
      skills[17] = new byte[]{0, 1, 2, 3, 4};
      skills[18] = new byte[1];
      skills[19] = new byte[]{-5};
      skills[20] = new byte[]{-5};
      skills[21] = new byte[]{-5};
      skills[22] = new byte[1];
      skills[23] = new byte[]{0, 1, 2, 3, 4};
      skillTypes = skills;
      byte[][] terrain = new byte[24][];
      // Each of the 24 rows has three bytes. The first column ranges from 5 to 18, the second from
      // 0 to 10 and the third from 0 to 3.
      terrain[0] = new byte[]{6, 0, 0};
      terrain[1] = new byte[]{10, 1, 1};
      terrain[2] = new byte[]{15, 1, 1};
      terrain[3] = new byte[]{10, 1, 2};
      terrain[4] = new byte[]{18, 2, 0};
      terrain[5] = new byte[]{5, 3, 0};
      terrain[6] = new byte[]{10, 1, 1};
      terrain[7] = new byte[]{10, 1, 1};
      terrain[8] = new byte[]{10, 1, 1};
      terrain[9] = new byte[]{8, 1, 0};
      terrain[10] = new byte[]{10, 5, 1};
      terrain[11] = new byte[]{18, 2, 0};
      terrain[12] = new byte[]{10, 1, 1};
      terrain[13] = new byte[]{10, 1, 0};
      terrain[14] = new byte[]{12, 1, 3};
      terrain[15] = new byte[]{12, 6, 3};
      terrain[16] = new byte[]{12, 7, 1};
      terrain[17] = new byte[]{15, 8, 3};
      terrain[18] = new byte[]{15, 9, 1};
      terrain[19] = new byte[]{10, 1, 0};
      terrain[20] = new byte[]{10, 1, 0};
      terrain[21] = new byte[]{10, 0, 0};
      terrain[22] = new byte[]{10, 1, 1};
      terrain[23] = new byte[]{10, 10, 3};
      terrainInfo = terrain;
      byte[][] frames = new byte[24][];
      // Each of the 24 rows is an ascending list drawn from 0 to 4, two to five entries long. Rows
      // 8 ({0, 1, 4}) and 9 ({2, 3}) skip values.
      frames[0] = new byte[]{0, 1};
      frames[1] = new byte[]{0, 1, 2};
      frames[2] = new byte[]{0, 1, 2};
      frames[3] = new byte[]{0, 1, 2, 3};
      frames[4] = new byte[]{0, 1, 2, 3};
      frames[5] = new byte[]{0, 1, 2, 3, 4};
      frames[6] = new byte[]{0, 1, 2, 3, 4};
      frames[7] = new byte[]{0, 1, 2, 3, 4};
      frames[8] = new byte[]{0, 1, 4};
      frames[9] = new byte[]{2, 3};
      frames[10] = new byte[]{0, 1, 2, 3, 4};
      frames[11] = new byte[]{0, 1, 2, 3, 4};
      frames[12] = new byte[]{0, 1, 2, 3, 4};
      frames[13] = new byte[]{0, 1, 2, 3, 4};
      frames[14] = new byte[]{0, 1, 2, 3};
      frames[15] = new byte[]{0, 1, 2, 3, 4};
      frames[16] = new byte[]{0, 1, 2, 3, 4};
      frames[17] = new byte[]{0, 1, 2, 3, 4};
      frames[18] = new byte[]{0, 1, 2, 3, 4};
      frames[19] = new byte[]{0, 1, 2, 3, 4};
      frames[20] = new byte[]{0, 1, 2, 3, 4};
      frames[21] = new byte[]{0, 1, 2, 3, 4};
      frames[22] = new byte[]{0, 1, 2, 3, 4};
      frames[23] = new byte[]{0, 1, 2, 3, 4};
      partyIndices = frames;
      // Four tiers, each with four groups. In every group a tier keeps all of the previous tier's
      // values and may add more. For example, the first group grows from {96, 98} to {96, 97, 98}
      // and then to 96 through 100.
      mapRegions = new short[][][]{{{96, 98}, {1, 11, 21, 31, 41}, {52, 59, 66}, {73, 79}}, {{96, 97, 98}, {1, 11, 21, 31, 41}, {52, 59, 66}, {73, 79}}, {{96, 97, 98, 99}, {1, 3, 11, 13, 21, 23, 31, 33, 41, 43}, {52, 55, 59, 62, 66, 69}, {73, 76, 79, 82}}, {{96, 97, 98, 99, 100}, {1, 3, 7, 11, 13, 17, 21, 23, 27, 31, 33, 37, 41, 43, 47}, {52, 55, 59, 62, 66, 69}, {73, 76, 79, 82}}};
   }
}
