/*
 * Loads one numbered script from bundled binary resources and runs it as the player's scene
 * changes. The constructor resets all static state. It then copies that index's slice of
 * /event.bin and decodes it into ScriptAction entries, and does the same for dialog text from one
 * of three dialog files into DialogGroup blocks. Each parse reads the buffer its load filled and
 * then drops it. Because every field is static, a new EventManager replaces the previous script
 * for all callers. checkEvents then walks the entries using eventIndex and eventStep.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class EventManager {
    public static byte eventData[] = null;
    public static byte dialogData[] = null;
    public static ScriptAction[] events = null;
    public static DialogGroup dialogs[];
    /**
     * Index of the head event whose scene range gates the current chain; it runs from 0 up to
     * events.length.
     */
    public static short eventIndex;
    /**
     * One-based length of the chain started at eventIndex, so the entry that runs is
     * events[eventIndex + eventStep - 1].
     */
    public static byte eventStep;
    /**
     * Set when a chain grows past its head event; the constructor resets it to false.
     */
    public static boolean eventActive;
    public static boolean eventDone;

    /**
     * Clearing the static buffers first means a load that fails inside its own catch leaves them
     * null rather than holding the previous script's bytes.
     */
    public EventManager(int index) {
        System.out.println("fuckkkkkkkk");
        eventData = null;
        dialogData = null;
        events = null;
        dialogs = null;
        eventIndex = 0;
        eventStep = 1;
        eventActive = false;
        eventDone = false;
        loadEventData(index);
        parseEvents();
        loadDialogData(index);
        parseDialogs();
    }

    /*
     * Event binary file layout (/event.bin):
     *
     *   [0..1]   short  totalEvents  - number of entries in the offset table
     *   then totalEvents × 2 bytes   - offset table (one short per entry)
     *   then the event blocks, each made of 12-byte descriptors
     *
     * This method reads the two boundary offsets for this index from the
     * table, skips to its block and copies (end - start) * 12 + 1 bytes
     * into eventData[].
     */
    private void loadEventData(int index) {
        DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/event.bin"));
        try {
            short totalEvents = dis.readShort();
            short startOffset;
            short endOffset;
            // The table holds running totals of descriptors: entry index - 1 is this block's start
            // and entry index is its end, and block 0 starts at 0.
            if (index > 0) {
                dis.skipBytes((index - 1) * 2);
                startOffset = dis.readShort();
                endOffset = dis.readShort();
            } else {
                startOffset = 0;
                endOffset = dis.readShort();
            }
            // Skip to the descriptor table and copy the relevant slice
            dis.skipBytes((totalEvents - index - 1) * 2);
            // Each earlier block also has one leading count byte, hence + index. Example: index 2
            // with table 3, 5, 9 gives start 5 and end 9, skips 5 * 12 + 2 = 62 bytes and reads 4
            // * 12 + 1 = 49.
            dis.skipBytes(startOffset * 12 + index);
            eventData = new byte[(endOffset - startOffset) * 12 + 1];
            dis.readFully(eventData, 0, eventData.length);
            dis.close();
        } catch (Exception e) {
        }
    }

    /*
     * Parse the loaded event descriptors into the events array.
     *
     * Each descriptor is 12 bytes. First 6 bytes are the header:
     *   [0]  byte  action      — action type, selects the switch case below
     *   [1]  boolean enabled   — whether this event chains on from the previous one
     *   [2..3] short rangeMin  — lowest player tile that triggers the event
     *   [4..5] short rangeMax  — highest player tile that triggers the event
     * Bytes 6–11 are action-specific parameters (meaning varies per action).
     */
    private static void parseEvents() {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(eventData));
        try {
            // The count is a signed byte, so more than 127 descriptors would read as negative and
            // the allocation would throw into the empty catch.
            byte eventCount = dis.readByte();
            events = new ScriptAction[eventCount];
            System.out.println("\u6B64NPC\u4E8B\u4EF6\u7684\u603B\u6570\uFF1A" + eventCount);
            for (int i = 0; i < events.length; i++) {
                events[i] = new ScriptAction();
                events[i].action = dis.readByte();
                events[i].enabled = dis.readBoolean();
                events[i].rangeMin = dis.readShort();
                events[i].rangeMax = dis.readShort();
                System.out.println("type:" + events[i].action);
                // Each listed case consumes exactly three shorts, which keeps the stream aligned
                // on the next 12-byte descriptor. A short cast to byte keeps only its low 8 bits.
                switch (events[i].action) {
                case 8:
                    events[i].targetX = dis.readShort();
                    events[i].direction = (byte)dis.readShort();
                    // Remap direction codes (1→3, 2→1, 3→2)
                    if (events[i].direction == 1) {
                        events[i].direction = 3;
                    } else if (events[i].direction == 2) {
                        events[i].direction = 1;
                    } else if (events[i].direction == 3) {
                        events[i].direction = 2;
                    }
                    events[i].targetY = dis.readShort();
                    break;

                case 2:
                    events[i].npcId = dis.readShort();
                    events[i].npcDir = dis.readShort();
                    events[i].direction = (byte)dis.readShort();
                    // Remap direction codes (0→2, 1→3)
                    if (events[i].direction == 0) {
                        events[i].direction = 2;
                    } else if (events[i].direction == 1) {
                        events[i].direction = 3;
                    }
                    break;

                case 5:
                    events[i].moveDir = (byte)dis.readShort();
                    // Remap direction codes (1→3, 2→1, 3→2)
                    if (events[i].moveDir == 1) {
                        events[i].moveDir = 3;
                    } else if (events[i].moveDir == 2) {
                        events[i].moveDir = 1;
                    } else if (events[i].moveDir == 3) {
                        events[i].moveDir = 2;
                    }
                    events[i].moveStep = (byte)dis.readShort();
                    events[i].counter = dis.readShort();
                    break;

                case 6:
                    events[i].minScene = dis.readShort();
                    dis.readShort(); // reserved
                    dis.readShort(); // reserved
                    break;

                case 20:
                    events[i].dialogId = dis.readShort();
                    events[i].stageIndex = (byte)dis.readShort();
                    dis.readShort(); // reserved
                    break;

                case 0:
                case 16:
                    events[i].dialogId = dis.readShort();
                    dis.readShort(); // reserved
                    dis.readShort(); // reserved
                    break;

                case 4:
                    dis.readShort();
                    dis.readShort();
                    dis.readShort();
                    break;

                case 3:
                    events[i].npcId = dis.readShort();
                    dis.readShort(); // reserved
                    dis.readShort(); // reserved
                    break;

                case 17:
                    events[i].spawnId = dis.readShort();
                    events[i].repeatCount = dis.readShort();
                    dis.readShort(); // reserved
                    break;

                case 21:
                    events[i].weight = (byte)dis.readShort();
                    dis.readShort(); // reserved
                    dis.readShort(); // reserved
                    break;

                case 19:
                    events[i].stageIndex = (byte)dis.readShort();
                    dis.readShort(); // reserved
                    dis.readShort(); // reserved
                    break;

                case 18:
                    events[i].targetSpawn = dis.readShort();
                    dis.readShort(); // reserved
                    dis.readShort(); // reserved
                    break;

                case 12:
                    events[i].direction = (byte)dis.readShort();
                    // Remap direction codes (1→3, 2→1, 3→2)
                    if (events[i].direction == 1) {
                        events[i].direction = 3;
                    } else if (events[i].direction == 2) {
                        events[i].direction = 1;
                    } else if (events[i].direction == 3) {
                        events[i].direction = 2;
                    }
                    events[i].subType = (byte)dis.readShort();
                    events[i].npcId = dis.readShort();
                    break;

                case 7:
                    events[i].soundId = dis.readShort();
                    events[i].effectId = dis.readShort();
                    dis.readShort(); // reserved
                    // Pre-load the CG image for this event
                    if (MainScene.cgImages == null) {
                        MainScene.cgImages = new Image[9];
                    }
                    // The image is loaded while parsing, not when the event runs, and any image
                    // already in that slot is replaced.
                    MainScene.cgImages[events[i].soundId] = GameScreen.loadImage("/dialogCgImg/" + events[i].soundId + ".png");
                    break;

                case 10:
                    events[i].dialogId = dis.readShort();
                    dis.readShort(); // reserved
                    dis.readShort(); // reserved
                    break;

                case 11:
                    dis.readShort();
                    dis.readShort();
                    dis.readShort();
                    break;

                default:
                    break;
                }
            }
            dis.close();
        } catch (Exception e) {
        }
        // Dropped even if parsing failed, so parsing again needs loadEventData first.
        eventData = null;
    }

    private void loadDialogData(int index) {
        System.out.println("id:" + index);
        DataInputStream dis;
        // The index only picks the file; inside it the index is used unchanged as the table
        // position, so index 70 reads entries 69 and 70 of /dialog2.bin's table.
        if (index < 62) {
            dis = new DataInputStream(getClass().getResourceAsStream("/dialog.bin"));
        } else if (index < 172) {
            dis = new DataInputStream(getClass().getResourceAsStream("/dialog2.bin"));
        } else {
            dis = new DataInputStream(getClass().getResourceAsStream("/dialog3.bin"));
        }
        try {
            // headerSize is the byte length of the int offset table that follows. Offsets count
            // bytes from the end of that table, and unlike the event file there are no per-block
            // count bytes.
            short headerSize = dis.readShort();
            int startOffset;
            int dataLength;

            // Example: entries 400 and 650 at index - 1 and index give startOffset 400 and
            // dataLength 250.
            if (index > 0) {
                dis.skipBytes((index - 1) * 4);
                startOffset = dis.readInt();
                dataLength = dis.readInt() - startOffset;
            } else {
                startOffset = 0;
                dataLength = dis.readInt();
            }

            dialogData = new byte[dataLength];
            // The reads leave the stream (index + 1) * 4 bytes into the table. This skip reaches
            // the table's end, and the next one reaches the block.
            dis.skipBytes(headerSize - (index + 1) * 4);
            dis.skipBytes(startOffset);
            dis.readFully(dialogData, 0, dataLength);
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseDialogs() {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(dialogData));
        try {
            // Layout: a block count, then per block an id byte and a group count, then per group
            // a line count followed by readUTF strings.
            dialogs = new DialogGroup[dis.readByte()];
            for (int i = 0; i < dialogs.length; i++) {
                dialogs[i] = new DialogGroup();
                dialogs[i].id = dis.readByte();
                byte lineGroups = dis.readByte();
                dialogs[i].text = new String[lineGroups][];
                for (int j = 0; j < lineGroups; j++) {
                    byte lineCount = dis.readByte();
                    dialogs[i].text[j] = new String[lineCount];
                    for (int k = 0; k < lineCount; k++) {
                        // readUTF takes a two-byte length and then modified UTF-8 bytes, so each
                        // line carries its own length.
                        dialogs[i].text[j][k] = dis.readUTF();
                    }
                }
            }
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialogData = null;
    }

    /**
     * While the story scene is outside the range of events[eventIndex], that event is passed
     * over. eventDone is set once every event has been passed.
     */
    public static void checkEvents() {
        if (events == null) {
            return;
        }
        int index = eventIndex;
        // index is the slot about to run, and the loop ends once it passes the last event. With
        // zero events nothing runs and eventDone stays false.
        while (index < events.length) {
            // The inclusive range test always uses the head events[eventIndex], not the chained
            // entry. Skipping moves the head but leaves eventStep unchanged.
            if (MainScene.playerData.scene < events[eventIndex].rangeMin || MainScene.playerData.scene > events[eventIndex].rangeMax) {
                eventIndex++;
                if (eventIndex == events.length) {
                    eventDone = true;
                }
                index = eventIndex;
                continue;
            }
            // Example: four events, eventIndex 0, eventStep 1, scene in range, events[1].enabled
            // true and events[2].enabled false. This call runs events[0], grows eventStep to 2,
            // runs events[1], then stops at events[2].
            events[eventIndex + eventStep - 1].execute();
            if (eventIndex + eventStep == events.length) {
                break;
            }
            // The next entry's enabled flag is its chain link: only a true value lets it run in
            // this same call.
            if (!events[eventIndex + eventStep].enabled) {
                break;
            }
            // eventStep keeps its new value after the loop. A later call, with the head still in
            // range, runs events[eventIndex + eventStep - 1] again before checking the next link.
            eventStep++;
            eventActive = true;
            index = eventIndex + eventStep - 1;
        }
    }

    /**
     * text[g][k] is line k of group g.
     */
    static class DialogGroup {
        public byte id;
        public String[][] text;
    }
}
