/*
 * Holds the shared state of a four-seat table game in one instance that static helpers reach
 * through. It also loads the game's data files at start-up. loadResources splits each bundled file
 * into lines and fields and fills both this object and static tables in GameState. It then
 * restores record "1002", or creates it, and the save methods each rewrite one field of that
 * record. Room and player lookups go through two hashtables keyed by ID strings, and
 * updateGameState advances GameState and checks trial status.
 */
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class GameRoomMain
{
    /**
     * Seeded with the current time when the class loads, and only read by randomizeSeed.
     */
    private static Random random;
    public static final Font smallFont;
    public static boolean soundOn;
    public static String[] menuLabels;
    public Command okCommand;
    public Command backCommand;
    public String selectedRoomId;
    public Vector rooms;
    public String[] roomNames;
    public boolean connected;
    public Hashtable roomTable;
    public Hashtable playerTable;
    public PlayerInfo player;
    public int roomCount;
    public List locationList;
    public TextBox nickBox;
    public int overlaidScreen;
    public Loader sound;
    public int previousScreen;
    public int highestPoints;
    public int[] seatCharacters;
    public int[] points;
    public int[] pointChanges;
    public short[] patterns;
    public ResourceEntry[] resourceEntries;
    public String[] roomIds;
    public String[] speech;
    public int retryCount;
    public int maxRetries;
    public long timeStamp;
    public int errorCount;
    public static final int[][][] characterFrames;
    public static final int[][][] characterX;
    public static final int[][][] characterY;
    public int[] speechX;
    public int[] speechY;
    /**
     * Set by the constructor, so the last GameRoomMain built wins. saveNickname, getRoomName and
     * wrapText dereference it, so they need an instance to have been constructed first.
     */
    private static GameRoomMain instance;
    public String[][] dialogs;
    public int defaultColor;
    public int backgroundColor;
    public int frameCount;
    public int keyDelay;
    public GameState gameState;
    public boolean painting;
    public ProfileStore profile;
    public int screenId;
    public GameCanvas canvas;
    public GameScreen screen;
    public GameMidlet midlet;
    public int volume;
    public String[] texts;
    public boolean started;
    public boolean finished;
    public boolean ready;
    public int hintCount;
    public int menuCursor;
    public int bestScore;
    public int roundIndex;
    public int nextSeat;
    public int fan;
    public int gameMode;
    public int netState;
    public int[] menuItems;
    public String[] menuTexts;
    public int menuSelection;
    public String[] lines = new String[0];
    public int lowestPoints;
    
    static {
        // Each of the three tables has eight outer entries. characterX and characterY hold three
        // rows of three values per entry, and characterFrames holds rows of two, one and one
        // value.
        characterX = new int[][][] { { { 195, 139, 184 }, { 83, 48, 85 }, { 0, -36, -1 } }, { { 192, 166, 184 }, { 91, 83, 85 }, { 0, -15, -1 } }, { { 178, 175, 184 }, { 81, 79, 85 }, { 0, -15, -1 } }, { { 193, 163, 184 }, { 81, 72, 85 }, { 0, -15, -1 } }, { { 190, 165, 184 }, { 81, 81, 85 }, { 0, -16, -1 } }, { { 195, 156, 184 }, { 77, 58, 85 }, { 0, -20, -1 } }, { { 190, 152, 184 }, { 80, 69, 85 }, { 0, -20, -1 } }, { { 183, 157, 184 }, { 88, 69, 85 }, { 0, -25, -1 } } };
        characterY = new int[][][] { { { 56, 56, 60 }, { 17, 8, 21 }, { 58, 53, 46 } }, { { 71, 63, 60 }, { 6, 4, 21 }, { 70, 66, 46 } }, { { 58, 59, 60 }, { 12, 12, 21 }, { 59, 58, 46 } }, { { 66, 47, 60 }, { 17, 0, 21 }, { 66, 47, 46 } }, { { 61, 47, 60 }, { 13, 2, 21 }, { 60, 47, 46 } }, { { 59, 60, 60 }, { 19, 15, 21 }, { 59, 60, 46 } }, { { 62, 61, 60 }, { 14, 4, 21 }, { 62, 61, 46 } }, { { 65, 56, 60 }, { 15, 0, 21 }, { 69, 51, 46 } } };
        characterFrames = new int[][][] { { { 16, 15 }, { 14 }, { 17 } }, { { 20, 19 }, { 18 }, { 21 } }, { { 24, 23 }, { 22 }, { 25 } }, { { 28, 27 }, { 26 }, { 29 } }, { { 74, 73 }, { 72 }, { 75 } }, { { 78, 77 }, { 76 }, { 79 } }, { { 82, 81 }, { 80 }, { 83 } }, { { 86, 85 }, { 84 }, { 87 } } };
        GameRoomMain.soundOn = false;
        GameRoomMain.menuLabels = new String[0];
        smallFont = GameCanvas2.font;
        GameRoomMain.random = new Random(System.currentTimeMillis());
        GameRoomMain.instance = null;
    }
    
    public GameRoomMain() {
        this.gameMode = 0;
        this.netState = 0;
        // With "-1" as the key, getRoomName finds no RoomInfo unless a room is stored under that
        // ID, and so returns "".
        this.selectedRoomId = "-1";
        this.roomNames = new String[0];
        this.rooms = new Vector();
        this.connected = false;
        this.roomTable = new Hashtable();
        this.playerTable = new Hashtable();
        this.player = new PlayerInfo();
        this.roomCount = 0;
        // EXCLUSIVE lets only one entry be selected at a time.
        this.locationList = new List("location", List.EXCLUSIVE);
        this.defaultColor = 16777215;
        this.backgroundColor = 0;
        // speechX and speechY pair up by index, giving each seat's speech balloon position.
        this.speechX = new int[] { 101, 140, 130, 60 };
        this.speechY = new int[] { 215, 130, 20, 63 };
        this.speech = new String[8];
        this.retryCount = 0;
        this.maxRetries = 0;
        this.timeStamp = 0L;
        this.errorCount = 0;
        this.nickBox = new TextBox("Nick Name", "", 8, TextField.ANY);
        new TextBox("GameRoom Name", "", 8, TextField.ANY);
        new TextBox("GameRoom Password", "", 8, TextField.PASSWORD);
        // The lower priority number is offered first.
        this.okCommand = new Command("OK", Command.OK, 1);
        this.backCommand = new Command("Back", Command.ITEM, 2);
        new Form("Cannot Create", new Item[] { new StringItem("Cannot Create Game Room", "") });
        // Publishing the instance last means static helpers only see it once every field above is
        // initialised.
        GameRoomMain.instance = this;
    }
    
    public final void loadResources() {
        try {
            Loader.load("/sound.dat");
            // One slot per seat, matching the four entries of speechX and speechY.
            this.seatCharacters = new int[4];
            this.points = new int[4];
            this.pointChanges = new int[4];
            final byte[] buffer = GameCanvas2.readResource("/cs.dat");
            // Each line is expected as "name|caption". A line with fewer than two fields throws,
            // and the outer catch then abandons the rest of loading, including the dialog, score,
            // text and record steps.
            final String[] lines = Storage.split(Storage.decodeText(buffer), "\n");
            final String[][] array = new String[lines.length][];
            this.resourceEntries = new ResourceEntry[lines.length];
            for (int i = 0; i < lines.length; ++i) {
                array[i] = Storage.split(lines[i], "|");
                System.out.println("GameResource.initAll()" + lines[i]);
                (this.resourceEntries[i] = new ResourceEntry()).name = array[i][0];
                this.resourceEntries[i].caption = array[i][1];
            }
            final byte[] buffer2 = GameCanvas2.readResource("/dialog.dat");
            final String[] lines2 = Storage.split(Storage.decodeText(buffer2), "\n");
            this.dialogs = new String[lines2.length][];
            for (int j = 0; j < lines2.length; ++j) {
                this.dialogs[j] = Storage.split(lines2[j], "|");
            }
            final byte[] buffer3 = GameCanvas2.readResource("/score.dat");
            final String[] lines3 = Storage.split(Storage.decodeText(buffer3), "\n");
            GameState.fans = new int[lines3.length];
            for (int k = 0; k < lines3.length; ++k) {
                // A line that is not a plain integer throws NumberFormatException, which aborts
                // everything after this point.
                GameState.fans[k] = Integer.parseInt(lines3[k]);
            }
            this.profile = new ProfileStore();
            final byte[] buffer4 = GameCanvas2.readResource("/text.dat");
            final String[] texts = Storage.split(Storage.decodeText(buffer4), "\n");
            this.texts = texts;
            final byte[] buffer5 = GameCanvas2.readResource("/mj.dat");
            final String[] lines4 = Storage.split(Storage.decodeText(buffer5), "\n");
            GameState.mjNames = new String[lines4.length];
            GameState.mjValues = new int[lines4.length];
            for (int l = 0; l < lines4.length; ++l) {
                final String[] lines5 = Storage.split(lines4[l], ":");
                // A line without exactly one ":" is skipped, leaving null in mjNames and 0 in
                // mjValues at that index.
                if (lines5.length == 2) {
                    GameState.mjNames[l] = lines5[0];
                    GameState.mjValues[l] = Integer.parseInt(lines5[1]);
                }
            }
            // Maps menu positions to indices in texts, so menuTexts becomes texts[0], texts[2],
            // texts[1], texts[3], texts[4], texts[6].
            this.menuItems = new int[] { 0, 2, 1, 3, 4, 6 };
            this.menuTexts = new String[this.menuItems.length];
            for (int n = 0; n < this.menuItems.length; ++n) {
                this.menuTexts[n] = this.texts[this.menuItems[n]];
            }
            this.sound = new Loader();
            // The default name is set first so that it stays in place when no stored nickname
            // exists or the stored one is null.
            GameRoomMain.instance.player.name = this.texts[104];
            // Record "1002" fields: 1 = settings, 2 = profile, 3 = nickname
            if (Storage.exists("1002")) {
                try {
                    final String[] value = Storage.readFields("1002", new int[] { 1, 2, 3 });
                    final String[] lines6 = Storage.split(value[0], "|");
                    // Only the first "|"-separated part is parsed; buildSettings writes a second
                    // part that is never read.
                    this.volume = Integer.parseInt(lines6[0]);
                    this.profile.restore(value[1]);
                    if (value[2] != null) {
                        GameRoomMain.instance.player.name = value[2];
                    }
                    // Returning skips the default set-up below. Any exception while restoring
                    // deletes the record and falls through, so it is rebuilt with volume 5.
                    return;
                }
                catch (Exception ex2) {
                    ex2.printStackTrace();
                    Storage.delete("1002");
                }
            }
            this.volume = 5;
            Storage.create("1002");
            // The array order must match field numbers 1, 2 and 3 as read back in the restore
            // branch above.
            Storage.write("1002", new String[] { this.buildSettings(), this.profile.serialize(), GameRoomMain.instance.player.name });
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Deals the next hand from GameState.seed.
     */
    public final void startRound() {
        this.gameState.deal(this);
    }
    
    /**
     * Errors are swallowed, so a failed write leaves the previously stored field in place. The
     * other two save methods behave the same way.
     */
    final void saveProfile() {
        try {
            Storage.writeFields("1002", new String[] { this.profile.serialize() }, new int[] { 2 });
        }
        catch (Exception ex) {}
    }
    
    final void saveSettings() {
        try {
            Storage.writeFields("1002", new String[] { this.buildSettings() }, new int[] { 1 });
        }
        catch (Exception ex) {}
    }
    
    public static void saveNickname() {
        try {
            Storage.writeFields("1002", new String[] { GameRoomMain.instance.player.name }, new int[] { 3 });
        }
        catch (Exception ex) {}
    }
    
    public static void pause(final int millis) {
        try {
            Thread.sleep(millis);
        }
        catch (Exception ex) {}
    }
    
    // Picks a value in the range 11000000..11999999
    public static void randomizeSeed() {
        // nextInt can be negative, so the sign is flipped before the modulo. For example,
        // -12345678 becomes 12345678, 12345678 % 1000000 is 345678, and the seed is 11345678.
        int nextInt = GameRoomMain.random.nextInt();
        if (nextInt < 0) {
            nextInt = -nextInt;
        }
        GameState.seed = 11000000 + nextInt % 1000000;
    }
    
    /**
     * Gives "volume|0", for example "5|0" for the default volume. Only the part before "|" is read
     * back.
     */
    private String buildSettings() {
        return String.valueOf(this.volume) + "|0";
    }
    
    public final String getRoomName(final int n) {
        // n is a seat index into the room's playerIds array.
        final RoomInfo roomInfo = (RoomInfo)GameRoomMain.instance.roomTable.get(GameRoomMain.instance.selectedRoomId);
        if (roomInfo == null) {
            return "";
        }
        final PlayerInfo playerInfo = (PlayerInfo)GameRoomMain.instance.playerTable.get(roomInfo.playerIds[n]);
        if (playerInfo != null) {
            // A player with an empty name gets texts[104], the same default that loadResources
            // gives; a seat with no player entry gets texts[97].
            if (playerInfo.name.length() == 0) {
                return GameRoomMain.instance.texts[104];
            }
            return playerInfo.name;
        }
        else {
            return GameRoomMain.instance.texts[97];
        }
    }
    
    // Characters above U+00FF count double
    public static boolean isShortText(final String text) {
        // Characters up to U+00FF count as one unit. For example, two CJK characters plus four
        // ASCII letters give 2*2+4 = 8, which still passes.
        final char[] charArray = text.toCharArray();
        int n = 0;
        for (int i = 0; i < charArray.length; ++i) {
            n += ((charArray[i] > '\u00ff') ? 2 : 1);
        }
        if (n <= 8) {
            return true;
        }
        return false;
    }
    
    public static String wrapText(final String text, final Font font, final int maxWidth) {
        // texts[138] is passed through as the extra string that TextWrapper receives.
        return TextWrapper.wrap(text, font, maxWidth, GameRoomMain.instance.texts[138]);
    }
    
    public final void updateGameState() {
        this.gameState.update();
        // The trial check runs only when the update just made leaves phase 1 at step 0, and only
        // when the MIDlet is not activated. A negative trialCount expires the trial and switches
        // to screen 7; otherwise one trial use is consumed.
        if (this.gameState.phase == 1 && this.gameState.step == 0 && !GameMidlet.isActivated()) {
            if (GameMidlet.trialCount < 0) {
                GameMidlet.expireTrial();
                GameRoomMain.instance.canvas.showScreen(7);
            }
            else {
                GameMidlet.useTrial();
            }
        }
    }
}
