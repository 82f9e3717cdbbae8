/*
 * Splits the text into lines, and parse types each line's tokens. Each record either sets a value
 * or is added to the latest char, sprite, figure, event or map. At the end the collected Vectors
 * become the arrays the rest of the game indexes. Map records stay raw for MapScreen.open, which
 * reuses integer and command on them.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * The game's data, read once after the splash from the text resource /game.txt: one record a
 * line, its kind first. A token in quotes is a String (\n is a line break), true and false are
 * Boolean, a number with a leading b is a Byte and any other number an Integer. Records that follow
 * a char, sprite, figure, event, map or obj record belong to it.
 */
public final class GameData
{
	public static CharacterDef[] characters;
	public static ScriptEvent[] events;
	public static SpriteDef[] spriteDefs;
	public static SpriteDef[] figures;
	public static SaveSlot saveData = new SaveSlot();
	public static String[] itemNames, keyItemNames, menus, credits, endings;
	// Each map is the Vector of its records, read again each time it is entered.
	public static Vector maps;
	/**
	 * Counts from the sizes record; GameState.init sizes its arrays from them.
	 */
	public static int switchCount, variableCount, itemCount, keyItemCount, stateCount, statCount,
			equipmentCount, gold;
	public static int[] party;
	public static int startMap, startX, startY, startDirection;

	public static void load()
	{
		Vector chars = new Vector(), eventList = new Vector(), sprites = new Vector(),
				figureList = new Vector(), items = new Vector(), keys = new Vector(),
				menuList = new Vector(), creditList = new Vector(), endingList = new Vector();
		maps = new Vector();
		Vector lastMap = null, lastCommands = null, lastStats = null;
		CharacterDef lastChar = null;
		SpriteDef lastSprite = null;
		// read throws a RuntimeException naming the path, so a missing resource stops loading.
		String text = read("/game.txt");
		int start = 0;

		while (start < text.length())
		{
			// The last line need not end in a line break, and a \r before the break is skipped by
			// parse as blank.
			int end = text.indexOf('\n', start);
			if (end < 0)
				end = text.length();
			Object[] record = parse(text.substring(start, end));
			start = end + 1;

			// Blank lines and # comment lines give empty records.
			if (record.length == 0)
				continue;

			String kind = (String)record[0];

			// Once a map record is read, every later record goes into that map until the next map
			// record, so maps must come after all other kinds in the file.
			if (lastMap != null && !kind.equals("map"))
			{
				lastMap.addElement(record);
				continue;
			}

			if (kind.equals("sizes"))
			{
				switchCount = integer(record, 1);
				variableCount = integer(record, 2);
				itemCount = integer(record, 3);
				keyItemCount = integer(record, 4);
				stateCount = integer(record, 5);
				statCount = integer(record, 6);
				equipmentCount = integer(record, 7);
			}
			else if (kind.equals("gold"))
				gold = integer(record, 1);
			else if (kind.equals("party"))
				party = integers(record, 1);
			else if (kind.equals("start"))
			{
				startMap = integer(record, 1);
				startX = integer(record, 2);
				startY = integer(record, 3);
				startDirection = integer(record, 4);
			}
			else if (kind.equals("char"))
			{
				lastChar = new CharacterDef();
				lastChar.name = (String)record[1];
				lastChar.maxLevel = integer(record, 2);
				// Empty rather than null, so append and Member work on a character that has no
				// skill records.
				lastChar.skillLevels = new int[0];
				lastChar.skillIds = new int[0];
				lastStats = new Vector();
				chars.addElement(lastChar);
			}
			else if (kind.equals("stat"))
			{
				// stat, exp and skill records must follow a char record, since lastStats and
				// lastChar are null before the first one.
				lastStats.addElement(integers(record, 1));
				lastChar.statTable = new int[lastStats.size()][];
				lastStats.copyInto(lastChar.statTable);
			}
			else if (kind.equals("exp"))
				lastChar.expTable = integers(record, 1);
			else if (kind.equals("skill"))
			{
				lastChar.skillLevels = append(lastChar.skillLevels, integer(record, 1));
				lastChar.skillIds = append(lastChar.skillIds, integer(record, 2));
			}
			else if (kind.equals("sprite") || kind.equals("figure"))
			{
				// Record fields are frame width, frame height, then the image kind and id for
				// ImageLoader; later seq records add frame lists to this sprite or figure.
				lastSprite = new SpriteDef(integer(record, 1), integer(record, 2),
						ImageLoader.load(integer(record, 3), integer(record, 4)));
				(kind.equals("sprite") ? sprites : figureList).addElement(lastSprite);
			}
			else if (kind.equals("seq"))
				lastSprite.sequences.addElement(integers(record, 1));
			else if (kind.equals("event"))
			{
				// Each event record starts a new command list, which cmd records fill until the
				// next event.
				lastCommands = new Vector();
				eventList.addElement(lastCommands);
			}
			else if (kind.equals("cmd"))
				lastCommands.addElement(command(record));
			else if (kind.equals("map"))
			{
				lastMap = new Vector();
				maps.addElement(lastMap);
				// The map record itself is kept at index 0, which MapScreen.open skips.
				lastMap.addElement(record);
			}
			else
				(kind.equals("item") ? items : kind.equals("key") ? keys : kind.equals("menu") ?
						menuList : kind.equals("credit") ? creditList : endingList).addElement(record[1]);
		}

		characters = new CharacterDef[chars.size()];
		chars.copyInto(characters);
		events = new ScriptEvent[eventList.size()];

		// Each event becomes a ScriptEvent, numbered by its order in the file.
		for (int i = 0; i < events.length; i++)
		{
			events[i] = new ScriptEvent();
			events[i].commands = commands((Vector)eventList.elementAt(i));
		}

		spriteDefs = new SpriteDef[sprites.size()];
		sprites.copyInto(spriteDefs);
		figures = new SpriteDef[figureList.size()];
		figureList.copyInto(figures);
		itemNames = strings(items);
		keyItemNames = strings(keys);
		menus = strings(menuList);
		credits = strings(creditList);
		// endings also takes the second token of any kind not matched above.
		endings = strings(endingList);
	}


	private static String read(String path)
	{
		try
		{
			InputStream in = GameCanvas.openResource(GameData.class, path);
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			StringBuffer text = new StringBuffer();
			int c;

			// Reads one char at a time, so the whole UTF-8 text is decoded before it is split into
			// lines.
			while ((c = reader.read()) >= 0)
				text.append((char)c);

			reader.close();
			return text.toString();
		}
		catch (Exception e)
		{
			throw new RuntimeException("cannot read " + path);
		}
	}


	/**
	 * The typed tokens of one line; a line starting with # is a comment.
	 */
	static Object[] parse(String line)
	{
		Vector tokens = new Vector();
		int i = 0, n = line.length();

		while (i < n)
		{
			char c = line.charAt(i);

			// Spaces, tabs and carriage returns separate tokens.
			if (c == ' ' || c == '\t' || c == '\r')
			{
				i++;
				continue;
			}

			// # starts a comment only as the first token; later on a line it is part of a word.
			if (c == '#' && tokens.size() == 0)
				break;

			if (c == '"')
			{
				StringBuffer s = new StringBuffer();

				// An unclosed quote runs to the end of the line. Only \n is an escape; any other
				// backslash is kept as is.
				for (i++; i < n && line.charAt(i) != '"'; i++)
				{
					if (line.charAt(i) == '\\' && i + 1 < n && line.charAt(i + 1) == 'n')
					{
						s.append('\n');
						i++;
					}
					else
						s.append(line.charAt(i));
				}

				tokens.addElement(s.toString());
				// Steps past the closing quote.
				i++;
				continue;
			}

			int end = i;
			while (end < n && line.charAt(end) != ' ' && line.charAt(end) != '\t' && line.charAt(end) != '\r')
				end++;
			String word = line.substring(i, end);
			i = end;

			// Examples: b12 becomes Byte 12 and b-3 Byte -3, while b and bx stay Strings; -5 and
			// 42 become Integers, and x1 stays a String.
			if (word.equals("true") || word.equals("false"))
				tokens.addElement(new Boolean(word.equals("true")));
			else if (word.charAt(0) == 'b' && word.length() > 1
					&& (word.charAt(1) == '-' || Character.isDigit(word.charAt(1))))
				tokens.addElement(new Byte(Byte.parseByte(word.substring(1))));
			else if (word.charAt(0) == '-' || Character.isDigit(word.charAt(0)))
				tokens.addElement(new Integer(Integer.parseInt(word)));
			else
				tokens.addElement(word);
		}

		Object[] record = new Object[tokens.size()];
		tokens.copyInto(record);
		return record;
	}


	/**
	 * A cmd record: its opcode, then its arguments.
	 */
	static Command command(Object[] record)
	{
		// Example: cmd 7 3 b1 gives opcode 7 with args {Integer 3, Byte 1}.
		Object[] args = new Object[record.length - 2];
		System.arraycopy(record, 2, args, 0, args.length);
		return new Command(integer(record, 1), args);
	}


	static Command[] commands(Vector list)
	{
		Command[] result = new Command[list.size()];
		list.copyInto(result);
		return result;
	}


	static int integer(Object[] record, int index)
	{
		// Throws ClassCastException when the token is not an Integer, so a value written as b5
		// cannot be read here.
		return ((Integer)record[index]).intValue();
	}


	private static int[] integers(Object[] record, int from)
	{
		// Reads from index from to the end of the record; the result is empty when the record ends
		// there.
		int[] result = new int[record.length - from];

		for (int i = 0; i < result.length; i++)
			result[i] = integer(record, from + i);

		return result;
	}


	private static int[] append(int[] values, int value)
	{
		// Copies into an array one longer, so each skill record makes a new array.
		int[] result = new int[values.length + 1];
		System.arraycopy(values, 0, result, 0, values.length);
		result[values.length] = value;
		return result;
	}


	private static String[] strings(Vector list)
	{
		String[] result = new String[list.size()];
		list.copyInto(result);
		return result;
	}
}
