/*
 * Builds a map from its raw records and runs it each frame. open fills objects, entries and the
 * blocked grid and resets both layers. update ticks the dialog, the player and every object; when
 * no script runs, it takes a step or fire from input. It then moves the camera, plays the effect
 * and follows a pending transfer. paint draws around the camera point, layer by layer.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A map in play: its objects and their scripts, the player, the camera and the open text box.
 * Directions are 0 up, 1 down, 2 left, 3 right.
 */
public class MapScreen extends Screen
{
	private static final int[] STEP_X = { 0, 0, -1, 1 }, STEP_Y = { -1, 1, 0, 0 };
	private static final int[] KEYS = { 32768, 65536, 16384, 4096 };

	/**
	 * Shrinks when dropRemoved takes out removed objects.
	 */
	public GameObject[] objects;
	/**
	 * One row per map row; a nonzero cell is a wall.
	 */
	public byte[][] blocked;
	public GameObject cameraTarget;
	/**
	 * Each entry is x, y, direction, picked by index on a scene change.
	 */
	int[][] entries;
	/**
	 * The pixel point shown at the screen's centre.
	 */
	int cameraX, cameraY;
	private int scrollX, scrollY, scrollSpeed;

	/**
	 * Map number map of GameData.maps, with the player on tile x, y.
	 */
	public static MapScreen open(int map, int x, int y, int direction)
	{
		Vector records = (Vector)GameData.maps.elementAt(map);
		Vector rows = new Vector(), entryList = new Vector(), objectList = new Vector();
		// A FieldScreen unless a backdrop record makes it a StageScreen.
		MapScreen screen = new FieldScreen();
		GameObject last = null;
		Vector commands = null;
		// New layers come before any object is placed, so nothing from the previous map is drawn.
		GameState.upperLayer = new ObjectList();
		GameState.lowerLayer = new ObjectList();

		// Index 0 holds the map record itself.
		for (int i = 1; i < records.size(); i++)
		{
			Object[] record = (Object[])records.elementAt(i);
			String kind = (String)record[0];

			if (kind.equals("row"))
				rows.addElement(record[1]);
			else if (kind.equals("entry"))
				entryList.addElement(new int[] { GameData.integer(record, 1), GameData.integer(record, 2), GameData.integer(record, 3) });
			else if (kind.equals("backdrop"))
			{
				StageScreen stage = new StageScreen();
				stage.backdrop = new Animation(GameData.spriteDefs[GameData.integer(record, 1)]);
				screen = stage;
			}
			else if (kind.equals("obj"))
			{
				// An obj record holds id, tile x, tile y, sprite index, figure index, direction
				// and the upper layer flag; -1 for sprite or figure means none.
				last = new GameObject();
				last.id = GameData.integer(record, 1);
				last.moveTo(GameData.integer(record, 2), GameData.integer(record, 3));
				int figure = GameData.integer(record, 5);
				if (figure >= 0)
					last.figure = new Animation(GameData.figures[figure]);
				last.direction = (byte)GameData.integer(record, 6);
				last.onUpperLayer = ((Boolean)record[7]).booleanValue();
				last.spriteIndex = GameData.integer(record, 4);
				// reload already calls putOnLayer, so either branch puts the object on its layer
				// exactly once.
				if (last.spriteIndex >= 0)
					last.reload();
				else
					last.putOnLayer();
				commands = new Vector();
				objectList.addElement(last);
			}
			else if (kind.equals("cmd"))
			{
				commands.addElement(GameData.command(record));
				// The array is rebuilt after every cmd, so it holds all cmds read since this obj.
				// A cmd before any obj throws, because last is still null.
				last.script = GameData.commands(commands);
			}
		}

		screen.objects = new GameObject[objectList.size()];
		objectList.copyInto(screen.objects);
		screen.entries = new int[entryList.size()][];
		entryList.copyInto(screen.entries);
		screen.blocked = new byte[rows.size()][];

		for (int row = 0; row < screen.blocked.length; row++)
		{
			String line = (String)rows.elementAt(row);
			screen.blocked[row] = new byte[line.length()];

			for (int col = 0; col < line.length(); col++)
				screen.blocked[row][col] = (byte)(line.charAt(col) == '#' ? 1 : 0);
		}

		GameState.mapId = map;
		GameState.viewMode = screen instanceof StageScreen ? 1 : 0;
		// The player goes to the caller's tile, not to an entry; FieldScreen moves it to an entry
		// afterwards.
		GameState.player.moveTo(x, y);
		GameState.player.direction = (byte)direction;
		screen.cameraTarget = GameState.player;
		return screen;
	}


	/**
	 * The camera glides to pixel x, y, speed pixels a frame, then clears GameState.cameraMoving.
	 */
	public void scrollTo(int x, int y, int speed)
	{
		// Dropping the target ends follow mode; the glide itself runs only while
		// GameState.cameraMoving is set.
		cameraTarget = null;
		scrollX = x;
		scrollY = y;
		scrollSpeed = speed;
	}


	private boolean free(int x, int y)
	{
		// Anything outside the grid counts as blocked, and the length is checked for each row.
		if (y < 0 || y >= blocked.length || x < 0 || x >= blocked[y].length || blocked[y][x] != 0)
			return false;

		return objectAt(x, y) == null;
	}


	private GameObject objectAt(int x, int y)
	{
		// Invisible objects neither block the way nor can be fired on.
		for (int i = 0; i < objects.length; i++)
			if (objects[i].visible && objects[i].tileX == x && objects[i].tileY == y)
				return objects[i];

		return null;
	}


	public void update()
	{
		if (GameState.dialogOpen || GameState.speechOpen)
			GameState.dialog.update();

		GameObject player = GameState.player;
		player.update();
		// busy is true while the player or any object runs a script, and input is ignored
		// meanwhile.
		boolean busy = player.runner != null;

		for (int i = 0; i < objects.length; i++)
		{
			objects[i].update();
			busy |= objects[i].runner != null;
		}

		// Runs after the updates, so objects removed by a script this frame are gone before the
		// player moves.
		dropRemoved();

		if (!busy && !GameState.dialogOpen && !GameState.speechOpen && !GameState.inputLocked)
		{
			for (int d = 0; d < 4; d++)
			{
				if (Input.isPressed(KEYS[d]))
				{
					player.direction = (byte)d;
					if (free(player.tileX + STEP_X[d], player.tileY + STEP_Y[d]))
						player.moveTo(player.tileX + STEP_X[d], player.tileY + STEP_Y[d]);
					// Clearing after the first pressed direction keeps later directions in the
					// loop from acting in the same frame.
					Input.clear();
				}
			}

			if (Input.isPressed(8192))
			{
				Input.clear();
				// The tile in front of the player, from the STEP tables: facing left (2) from 5, 3
				// looks at 4, 3.
				GameObject faced = objectAt(player.tileX + STEP_X[player.direction], player.tileY + STEP_Y[player.direction]);

				if (faced != null && faced.canStart())
					faced.start();
			}
		}

		if (cameraTarget != null)
		{
			// Centres on the target's tile: with a tile width of 16 at pixelX 32, cameraX is 40.
			cameraX = cameraTarget.pixelX + TileMap.tileWidth / 2;
			cameraY = cameraTarget.pixelY + TileMap.tileHeight / 2;
		}
		else if (GameState.cameraMoving)
		{
			cameraX = approach(cameraX, scrollX);
			cameraY = approach(cameraY, scrollY);

			if (cameraX == scrollX && cameraY == scrollY)
				GameState.cameraMoving = false;
		}

		if (GameState.effectActive)
			GameState.effect.update();

		// A transfer asked for by opcode 33
		if (GameState.targetMap >= 0)
		{
			int map = GameState.targetMap;
			// Cleared before open, so the transfer runs only once.
			GameState.targetMap = -1;
			ScreenManager.show(open(map, GameState.targetX, GameState.targetY, GameState.targetDirection));
		}
	}


	private int approach(int from, int to)
	{
		// Example: speed 4 from 0 to 10 gives 4, 8, 10; a speed of 0 or less jumps straight to the
		// end.
		if (scrollSpeed <= 0 || Math.abs(to - from) <= scrollSpeed)
			return to;

		return from < to ? from + scrollSpeed : from - scrollSpeed;
	}


	private void dropRemoved()
	{
		Vector kept = new Vector();

		for (int i = 0; i < objects.length; i++)
		{
			if (objects[i].removed)
			{
				GameState.upperLayer.remove(objects[i]);
				GameState.lowerLayer.remove(objects[i]);
			}
			else
				kept.addElement(objects[i]);
		}

		// Builds a new array only when something was removed.
		if (kept.size() != objects.length)
		{
			objects = new GameObject[kept.size()];
			kept.copyInto(objects);
		}
	}


	protected void paintMap(Graphics g, int offsetX, int offsetY)
	{
		for (int y = 0; y < blocked.length; y++)
		{
			for (int x = 0; x < blocked[y].length; x++)
			{
				g.setColor(blocked[y][x] != 0 ? 0x505050 : 0x2E7D32);
				g.fillRect(x * TileMap.tileWidth - offsetX, y * TileMap.tileHeight - offsetY,
						TileMap.tileWidth, TileMap.tileHeight);
			}
		}
	}


	public void paint(Graphics g)
	{
		int width = ScreenManager.instance.getWidth(), height = ScreenManager.instance.getHeight();
		// Example: cameraX 40 on a 176 pixel wide screen gives offsetX -48, so tile 0 is drawn at
		// x 48.
		int offsetX = cameraX - width / 2, offsetY = cameraY - height / 2;
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		paintMap(g, offsetX, offsetY);
		// Draw order sets the overlap: ground, lower layer, player, upper layer, then the effect
		// at the screen centre and the text box on top.
		paintLayer(g, GameState.lowerLayer, offsetX, offsetY);
		GameState.player.paint(g, offsetX, offsetY);
		paintLayer(g, GameState.upperLayer, offsetX, offsetY);

		if (GameState.effectActive)
		{
			GameState.effect.setPosition(width / 2, height / 2);
			// Offsets are 0 because the effect is placed in screen pixels, not map pixels.
			GameState.effect.paint(g, 0, 0);
		}

		if (GameState.dialogOpen || GameState.speechOpen)
			GameState.dialog.paint(g, offsetX, offsetY);
	}


	private static void paintLayer(Graphics g, ObjectList layer, int offsetX, int offsetY)
	{
		for (int i = 0; i < layer.size; i++)
			((GameObject)layer.get(i)).paint(g, offsetX, offsetY);
	}
}
