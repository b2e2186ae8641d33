/*
 * Loads the skill table from the skill.bin resource into the shared static skills array.
 * loadSkills is an instance method that fills that static array with one Skill per record, giving
 * each Skill an id equal to its position in the file. The static block builds only a local name
 * list.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class Skill
{
	public static Skill skills[];

	public byte id;
	public byte type;
	public byte range;
	public byte target;
	public short power;
	public short cooldown;
	public byte maxLevel;

	public byte effectA[];
	public byte effectB[];

	static 
	{
		String[] skillName = {
			"\u6efe\u77f3", "\u77f3\u9663", "\u5730\u9f8d",
			"\u70c8\u706b", "\u706b\u9663", "\u706b\u9f8d",
			"\u6bd2\u7159", "\u96f7\u64ca", "\u9739\u9742",
			"\u6697\u7bad", "\u7bad\u96e8", "\u58d3\u8feb",
			"\u96e2\u9593", "\u507d\u5831", "\u88dc\u7d66",
			"\u652f\u63f4", "\u62db\u52df", "\u63f4\u8ecd",
			"\u8f38\u9001", "\u64cd\u7df4", "\u9738\u6c23",
			"\u596e\u8d77", "\u9f13\u821e", "\u9b45\u529b",
			"\u737b\u7b56"
		};
	}


	public final void loadSkills()
	{
		DataInputStream is = new DataInputStream(getClass().getResourceAsStream("/skill.bin"));

		try {
			// The first byte gives the record count, and each record after it takes 18 bytes:
			// seven single bytes, two shorts and two groups of four effect bytes.
			int size=is.readByte();
            System.out.println("skill length = " + size);
			// An existing array is kept and refilled from index 0 rather than replaced.
			if(skills==null){
				skills = new Skill[size];
			}
			for (int i = 0; i < size; i++) 
			{
				skills[i]=new Skill();
				skills[i].id = (byte)i;
				skills[i].type = is.readByte();
				// This byte and the one after maxLevel are read and discarded so the following
				// fields stay aligned with the record layout.
				is.readByte();
				skills[i].range = is.readByte();
				skills[i].target = is.readByte();
				skills[i].power = is.readShort();
				skills[i].cooldown = is.readShort();
				skills[i].maxLevel = is.readByte();
				is.readByte();
				skills[i].effectA = new byte[4];
				skills[i].effectA[0] = is.readByte();
				skills[i].effectA[1] = is.readByte();
				skills[i].effectA[2] = is.readByte();
				skills[i].effectA[3] = is.readByte();
				skills[i].effectB = new byte[4];
				skills[i].effectB[0] = is.readByte();
				skills[i].effectB[1] = is.readByte();
				skills[i].effectB[2] = is.readByte();
				skills[i].effectB[3] = is.readByte();
			}
		} catch(IOException e) {
			// A read error is printed and ends the loop, leaving the records read so far in place;
			// the finally block closes the stream in either case.
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch(IOException e) {
			}
		}
	}
}
