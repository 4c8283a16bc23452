import java.util.Random;
import java.util.Vector;

/**
 * One hand of mahjong for four seats (0 the player, then 1, 2, 3 in turn), and the patterns a
 * winning hand holds. Tile ids 0..135 have face id >> 2; 136..143 are flowers and seasons.
 */
public final class GameState {

	/** The fan of each pattern (score.dat). */
	public static int[] fans;

	/** The name and fan of each pattern (mj.dat). */
	public static String[] mjNames;

	public static int[] mjValues;

	public static int seed;

	/** Points paid for 0..10 fan. */
	public static final int[] payments = { 1, 2, 4, 8, 16, 24, 32, 48, 64, 96, 128 };

	public Hero[] heroes;

	/** The discards; the newest carries + 200. */
	public int[] discards = new int[144];

	public int discardCount;

	/** Tiles taken from the wall. */
	public int tilesTaken;

	public int facing;

	public int drawnIndex;

	public int activePlayer = -1;

	public int actionType = -1;

	public int rotation;

	/** -2 while the player chooses among items. */
	public int kind = -1;

	public Vector items;

	public int selectedItem;

	public boolean itemUsed;

	/** 1 a win on a discard, 2 a self-drawn win, 0 none. */
	public int actionKind;

	/** The discarder that paid, -1 on a self-drawn win. */
	public int target = -1;

	/** The prevailing wind. */
	public int prevailingWind;

	/** The player's seat wind. */
	public int playerWind;

	/** Discards made in this hand. */
	public int round;

	/** 0 dealt, 1 in play, 2 over. */
	public int phase;

	public int step;

	private GameRoomMain room;
	int[] wall;
	int dealer;
	private int nextDealer;
	private int nextWind;
	/** 0 the seat in turn draws, 1 it discards, 2 the last discard may be claimed. */
	int stage;
	int delay;
	int discarder;
	int lastTile;
	private boolean replacement;
	private boolean playerPassed;
	private boolean winByReplacement;
	private boolean winOnLastTile;

	public void init(final int dealer, final int wind) {
		nextDealer = dealer;
		nextWind = wind;
	}

	/** Shuffles the wall from seed and deals 13 tiles a seat and a 14th to the dealer. */
	public void deal(final GameRoomMain room) {
		this.room = room;
		dealer = nextDealer;
		prevailingWind = nextWind;
		playerWind = (4 - dealer) % 4;
		final Random random = new Random(seed);
		wall = new int[144];
		for (int i = 0; i < 144; i++) {
			wall[i] = i;
		}
		for (int i = 143; i > 0; i--) {
			final int j = random.nextInt(i + 1);
			final int tile = wall[i];
			wall[i] = wall[j];
			wall[j] = tile;
		}
		heroes = new Hero[4];
		for (int i = 0; i < 4; i++) {
			heroes[i] = new Hero(i);
		}
		tilesTaken = 0;
		discardCount = 0;
		activePlayer = -1;
		actionType = -1;
		actionKind = 0;
		target = -1;
		kind = -1;
		items = null;
		round = 0;
		phase = 0;
		step = 0;
		delay = 0;
		replacement = false;
		for (int n = 0; n < 13; n++) {
			for (int i = 0; i < 4; i++) {
				heroes[(dealer + i) % 4].add(take((dealer + i) % 4));
			}
		}
		facing = dealer;
		afterDraw(dealer, take(dealer));
	}

	/** Moves the hand on by one frame. */
	public void update() {
		if (phase == 0) {
			phase = 1;
			step = 0;
			return;
		}
		if (phase != 1) {
			return;
		}
		step++;
		if (delay > 0) {
			if (--delay == 0) {
				actionType = -1;
				if (activePlayer >= 0) {
					phase = 2;
				}
			}
			return;
		}
		if (kind == -2) {
			return;
		}
		if (stage == 0) {
			final int tile = take(facing);
			if (tile < 0) {
				end(-1);
				return;
			}
			afterDraw(facing, tile);
		}
		else if (stage == 1 && facing != 0) {
			discard(facing, worstTile(heroes[facing]));
		}
		else if (stage == 2) {
			claims();
		}
	}

	/** Left or right: the claim chosen, or the tile to discard. */
	public void moveCursor(final int delta) {
		if (kind == -2) {
			selectedItem = (selectedItem + delta + items.size()) % items.size();
		}
		else if (facing == 0 && stage == 1) {
			drawnIndex = (drawnIndex + delta + heroes[0].count) % heroes[0].count;
		}
	}

	/** Select: takes the chosen claim, or discards the tile at drawnIndex. */
	public void select() {
		if (phase != 1 || activePlayer >= 0) {
			return;
		}
		if (kind == -2) {
			final Storage item = (Storage) items.elementAt(selectedItem);
			kind = -1;
			if (item.kind == 20) {
				win(0, -1, lastTile);
			}
			else if (item.kind == 7) {
				kong(0, (item.card - 144) >> 2);
			}
			else {
				claim(0, item.kind);
			}
		}
		else if (facing == 0 && stage == 1) {
			discard(0, heroes[0].faceDown[heroes[0].order[drawnIndex]]);
		}
	}

	/** Right soft: lets the offered claims go. */
	public void pass() {
		if (kind == -2) {
			kind = -1;
			playerPassed = true;
		}
	}

	private int take(final int seat) {
		while (tilesTaken < 144) {
			final int tile = wall[tilesTaken++];
			if (tile < 136) {
				return tile;
			}
			heroes[seat].extraCards[heroes[seat].extraCount++] = tile;
		}
		return -1;
	}

	/** The seat holds a new tile: it may win or declare a kong, else it discards. */
	private void afterDraw(final int seat, final int tile) {
		final Hero hero = heroes[seat];
		hero.add(tile);
		lastTile = tile;
		stage = 1;
		final int[] counts = hero.counts();
		if (seat == 0) {
			items = new Vector();
			if (canWin(hero, -1)) {
				items.addElement(new Storage(20, 0, tile));
			}
			for (int i = 0; i < hero.count; i++) {
				final int face = hero.faceDown[hero.order[i]] >> 2;
				if (counts[face] == 4) {
					items.addElement(new Storage(7, 0, hero.faceDown[hero.order[i]] + 144));
					counts[face] = 0;
				}
			}
			for (int i = 0; i < hero.count; i++) {
				if (hero.faceDown[hero.order[i]] == tile) {
					drawnIndex = i;
				}
			}
			if (items.size() > 0) {
				kind = -2;
				selectedItem = 0;
			}
			return;
		}
		delay = 3;
		if (canWin(hero, -1)) {
			win(seat, -1, tile);
			return;
		}
		for (int face = 0; face < 34; face++) {
			if (counts[face] == 4) {
				kong(seat, face);
				return;
			}
		}
	}

	void discard(final int seat, final int tile) {
		heroes[seat].remove(tile);
		if (discardCount > 0 && discards[discardCount - 1] >= 200) {
			discards[discardCount - 1] -= 200;
		}
		discards[discardCount++] = tile + 200;
		lastTile = tile;
		discarder = seat;
		round++;
		replacement = false;
		playerPassed = false;
		stage = 2;
		delay = 3;
	}

	/**
	 * The seats that can use the last discard: a win outranks pong and kong, which outrank chow,
	 * and chow is only for the next seat. The player is offered what no other claim outranks.
	 */
	private void claims() {
		final int face = lastTile >> 2;
		int best = -1;
		int bestSeat = -1;
		int bestKind = 0;
		for (int i = 1; i < 4; i++) {
			final int seat = (discarder + i) % 4;
			final int held = heroes[seat].counts()[face];
			int rank = -1;
			int claim = 0;
			if (seat == 0) {
				continue;
			}
			if (canWin(heroes[seat], lastTile)) {
				rank = 2;
				claim = 5;
			}
			else if (held >= 2) {
				rank = 1;
				claim = (held == 3) ? 4 : 3;
			}
			if (rank > best) {
				best = rank;
				bestSeat = seat;
				bestKind = claim;
			}
		}
		if (discarder != 0 && !playerPassed) {
			items = options(best);
			if (items.size() > 0) {
				kind = -2;
				selectedItem = 0;
				return;
			}
		}
		if (bestSeat < 0) {
			facing = (discarder + 1) % 4;
			stage = 0;
			return;
		}
		claim(bestSeat, bestKind);
	}

	/** The player's claims on the last discard that rank at least best. */
	private Vector options(final int best) {
		final Vector options = new Vector();
		final Hero hero = heroes[0];
		final int[] counts = hero.counts();
		final int face = lastTile >> 2;
		if (canWin(hero, lastTile)) {
			options.addElement(new Storage(5, 0, lastTile));
		}
		if (best <= 1 && counts[face] == 3) {
			options.addElement(new Storage(4, 0, lastTile));
		}
		if (best <= 1 && counts[face] >= 2) {
			options.addElement(new Storage(3, 0, lastTile));
		}
		if (best < 0 && discarder == 3 && face < 27) {
			final int n = face % 9;
			if (n >= 2 && counts[face - 2] > 0 && counts[face - 1] > 0) {
				options.addElement(new Storage(0, 0, lastTile));
			}
			if (n >= 1 && n <= 7 && counts[face - 1] > 0 && counts[face + 1] > 0) {
				options.addElement(new Storage(1, 0, lastTile));
			}
			if (n <= 6 && counts[face + 1] > 0 && counts[face + 2] > 0) {
				options.addElement(new Storage(2, 0, lastTile));
			}
		}
		return options;
	}

	/** The seat takes the last discard: 0..2 chow (the tile right, middle, left), 3 pong, 4 kong, 5 win. */
	private void claim(final int seat, final int claim) {
		discardCount--;
		if (claim == 5) {
			win(seat, discarder, lastTile);
			return;
		}
		final Hero hero = heroes[seat];
		final int face = lastTile >> 2;
		if (claim <= 2) {
			final int low = face - 2 + claim;
			final int[] tiles = { low == face ? lastTile : hero.take(low), 0, 0 };
			tiles[1] = (low + 1 == face) ? lastTile : hero.take(low + 1);
			tiles[2] = (low + 2 == face) ? lastTile : hero.take(low + 2);
			hero.meld(0, tiles);
			show(seat, 0);
			stage = 1;
		}
		else {
			final int[] tiles = new int[claim == 3 ? 3 : 4];
			tiles[0] = lastTile;
			for (int i = 1; i < tiles.length; i++) {
				tiles[i] = hero.take(face);
			}
			hero.meld(claim == 3 ? 1 : 2, tiles);
			show(seat, claim == 3 ? 1 : 2);
			stage = (claim == 3) ? 1 : 0;
			replacement = claim == 4;
		}
		hero.open++;
		facing = seat;
		drawnIndex = 0;
	}

	/** A kong from the hand: it stays concealed, and a replacement tile is drawn. */
	private void kong(final int seat, final int face) {
		final int[] tiles = new int[4];
		for (int i = 0; i < 4; i++) {
			tiles[i] = heroes[seat].take(face);
		}
		heroes[seat].meld(2, tiles);
		show(seat, 2);
		facing = seat;
		stage = 0;
		replacement = true;
	}

	/** Shows the claim's bubble for some frames; a computer player says a line of its own. */
	private void show(final int seat, final int type) {
		actionType = type;
		rotation = seat;
		delay = 10;
		if (seat > 0) {
			final String[] lines = room.dialogs[room.seatCharacters[seat]];
			room.speech[seat] = lines[(round + seat) % lines.length];
		}
	}

	private void win(final int seat, final int from, final int tile) {
		final Hero hero = heroes[seat];
		if (from >= 0) {
			hero.add(tile);
		}
		boolean marked = false;
		for (int i = 0; i < hero.count; i++) {
			final int id = hero.faceDown[hero.order[i]];
			hero.faceUp[hero.slotCount++] = (id == tile && !marked) ? id + 200 : id;
			marked |= id == tile;
		}
		winByReplacement = replacement && from < 0;
		winOnLastTile = tilesTaken == 144;
		activePlayer = seat;
		target = from;
		actionKind = (from < 0) ? 2 : 1;
		show(seat, 3);
		end(seat);
	}

	/** The hand is over; the dealer stays when they win, and the wind moves after a full turn. */
	private void end(final int winner) {
		if (winner < 0) {
			actionKind = 0;
			phase = 2;
		}
		nextDealer = dealer;
		nextWind = prevailingWind;
		if (winner != dealer) {
			nextDealer = (dealer + 1) % 4;
			if (nextDealer == 0) {
				nextWind = (prevailingWind + 1) % 4;
			}
		}
	}

	private static int worstTile(final Hero hero) {
		final int[] counts = hero.counts();
		int worst = hero.faceDown[0];
		int worstScore = 99;
		for (int i = 0; i < hero.count; i++) {
			final int face = hero.faceDown[i] >> 2;
			int score = 3 * (counts[face] - 1);
			for (int d = -2; d <= 2 && face < 27; d++) {
				final int near = face + d;
				if (d != 0 && near >= 0 && near / 9 == face / 9 && counts[near] > 0) {
					score += 3 - Math.abs(d);
				}
			}
			if (score < worstScore) {
				worstScore = score;
				worst = hero.faceDown[i];
			}
		}
		return worst;
	}

	/**
	 * The ids of the patterns (mj.dat order) that the winning hand of the seat holds; the
	 * chicken hand (31) only when it holds none of the others.
	 */
	public short[] patternsOf(final int seat) {
		final Hero hero = heroes[seat];
		final int[] counts = hero.counts();
		final int[] all = hero.counts();
		final boolean[] pong = new boolean[34];
		int chows = 0;
		int kongs = 0;
		for (int i = 0, at = 0; i < hero.slots.size(); i++) {
			final int type = ((Integer) hero.slots.elementAt(i)).intValue();
			final int face = (hero.faceUp[at] % 200) >> 2;
			for (int n = 0; n < 3; n++) {
				all[type == 0 ? face + n : face]++;
			}
			chows += (type == 0) ? 1 : 0;
			kongs += (type == 2) ? 1 : 0;
			pong[face] |= type != 0;
			at += (type == 2) ? 4 : 3;
		}
		final boolean concealed = hero.slots.size() == 0;
		final boolean standard = standard(counts, 0);
		final boolean allPongs = standard && chows == 0 && standard(counts, 2);
		final boolean[] suits = new boolean[4];
		boolean terminals = true;
		boolean outside = true;
		int dragons = 0;
		int winds = 0;
		int pairs = 0;
		for (int face = 0; face < 34; face++) {
			pong[face] |= standard && face >= 27 && counts[face] >= 3;
			dragons += (face >= 31 && pong[face]) ? 1 : 0;
			winds += (face >= 27 && face < 31 && pong[face]) ? 1 : 0;
			pairs |= (standard && face >= 27 && counts[face] == 2) ? (face >= 31 ? 1 : 2) : 0;
			suits[(face < 27) ? face / 9 : 3] |= all[face] > 0;
			terminals &= all[face] == 0 || isTerminal(face);
			outside &= all[face] == 0 || isTerminal(face) || face >= 27;
		}
		final int suitCount = (suits[0] ? 1 : 0) + (suits[1] ? 1 : 0) + (suits[2] ? 1 : 0);
		boolean nineGates = concealed && suitCount == 1 && !suits[3];
		for (int k = 0, suit = suits[0] ? 0 : (suits[1] ? 9 : 18); nineGates && k < 9; k++) {
			nineGates = all[suit + k] >= ((k % 8 == 0) ? 3 : 1);
		}
		final int seatWind = (seat - dealer + 4) % 4;
		final boolean[] flowers = new boolean[8];
		for (int i = 0; i < hero.extraCount; i++) {
			flowers[hero.extraCards[i] - 136] = true;
		}
		final boolean[] found = {
				actionKind == 2,
				hero.open == 0,
				standard && chows == hero.slots.size() && standard(counts, 1),
				hero.extraCount == 0,
				flowers[seatWind] || flowers[4 + seatWind],
				pong[31],
				pong[32],
				pong[33],
				pong[27 + seatWind],
				pong[27 + prevailingWind],
				winOnLastTile,
				winByReplacement,
				allPongs,
				suitCount == 1 && suits[3],
				suitCount == 1 && !suits[3],
				dragons == 2 && (pairs & 1) != 0,
				dragons == 3,
				winds == 3 && (pairs & 2) != 0,
				winds == 4,
				suitCount == 0,
				concealed && orphans(counts),
				concealed && sevenPairs(counts),
				terminals && !suits[3],
				outside && suits[3] && suitCount > 0 && !(concealed && orphans(counts)),
				allPongs && hero.open == 0 && (actionKind == 2 || counts[lastTile >> 2] == 2),
				kongs == 4,
				nineGates,
				actionKind == 2 && seat == dealer && round == 0,
				actionKind == 1 && seat != dealer && round == 1,
				flowers[0] && flowers[1] && flowers[2] && flowers[3],
				flowers[4] && flowers[5] && flowers[6] && flowers[7] };
		int n = 0;
		for (int i = 0; i < found.length; i++) {
			n += found[i] ? 1 : 0;
		}
		final short[] patterns = new short[(n == 0) ? 1 : n];
		patterns[0] = 31;
		for (int i = 0, k = 0; i < found.length; i++) {
			if (found[i]) {
				patterns[k++] = (short) i;
			}
		}
		return patterns;
	}

	/** Whether the hand, with tile added when it is not -1, is a winning hand. */
	static boolean canWin(final Hero hero, final int tile) {
		final int[] counts = hero.counts();
		if (tile >= 0) {
			counts[tile >> 2]++;
		}
		final boolean concealed = hero.slots.size() == 0;
		return standard(counts, 0) || (concealed && (sevenPairs(counts) || orphans(counts)));
	}

	/** Four sets and a pair; mode 1 allows only chows, mode 2 only pongs. */
	private static boolean standard(final int[] counts, final int mode) {
		for (int face = 0; face < 34; face++) {
			if (counts[face] >= 2) {
				counts[face] -= 2;
				final boolean sets = sets(counts, mode);
				counts[face] += 2;
				if (sets) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean sets(final int[] counts, final int mode) {
		int face = 0;
		while (face < 34 && counts[face] == 0) {
			face++;
		}
		if (face == 34) {
			return true;
		}
		boolean sets = false;
		if (mode != 1 && counts[face] >= 3) {
			counts[face] -= 3;
			sets = sets(counts, mode);
			counts[face] += 3;
		}
		if (!sets && mode != 2 && face < 27 && face % 9 < 7 && counts[face + 1] > 0 && counts[face + 2] > 0) {
			counts[face]--;
			counts[face + 1]--;
			counts[face + 2]--;
			sets = sets(counts, mode);
			counts[face]++;
			counts[face + 1]++;
			counts[face + 2]++;
		}
		return sets;
	}

	private static boolean sevenPairs(final int[] counts) {
		int pairs = 0;
		for (int face = 0; face < 34; face++) {
			if (counts[face] % 2 != 0) {
				return false;
			}
			pairs += counts[face] / 2;
		}
		return pairs == 7;
	}

	private static boolean orphans(final int[] counts) {
		int tiles = 0;
		for (int face = 0; face < 34; face++) {
			if (counts[face] > 0 && !isTerminal(face) && face < 27) {
				return false;
			}
			if ((isTerminal(face) || face >= 27) && counts[face] == 0) {
				return false;
			}
			tiles += counts[face];
		}
		return tiles == 14;
	}

	private static boolean isTerminal(final int face) {
		return face < 27 && (face % 9 == 0 || face % 9 == 8);
	}
}
