/*
 * A map object with a tile and pixel position, an optional looping sprite or directional figure,
 * and a script runner. start makes a GameCanvas runner, and update steps it each frame and drops
 * it once its commands run out, then clears the waiting host's flag. MapScreen calls update and
 * paint. putOnLayer keeps the object in GameState's drawing order.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An object of the map, or the player (id -2). Its script runs on its own GameCanvas runner.
 */
public final class GameObject extends ScriptHost
{
	public int id, tileX, tileY, pixelX, pixelY, action, frameWidth, frameHeight, spriteIndex = -1,
			menuIndex;
	public byte direction;
	public boolean visible = true, removed, onUpperLayer;
	public Animation sprite, figure;
	/**
	 * Non-null while a script runs; MapScreen treats that as busy.
	 */
	GameCanvas runner;
	private ScriptHost host;
	private ObjectScript objectScript;

	public void moveTo(int tx, int ty)
	{
		tileX = tx;
		tileY = ty;
		pixelX = tx * TileMap.tileWidth;
		pixelY = ty * TileMap.tileHeight;
	}


	/**
	 * Runs the object's own script, as fire on it does.
	 */
	void start()
	{
		runner = new GameCanvas();
		runner.enter(this);
	}


	/**
	 * Runs commands on this object; when they end, host.scriptSuspended is cleared.
	 */
	public void startScript(ObjectScript objectScript, ScriptHost host)
	{
		// Only the runner gets objectScript.commands. The object's own script is put back, so
		// firing on the object later still runs it.
		Command[] own = script;
		script = objectScript.commands;
		start();
		script = own;
		this.objectScript = objectScript;
		this.host = host;
	}


	boolean canStart()
	{
		// A hidden object, one with no script, or one whose objectScript is disabled does not
		// start.
		return visible && script != null && (objectScript == null || !objectScript.disabled);
	}


	/**
	 * A new sprite from spriteIndex, back on its layer.
	 */
	public void reload()
	{
		SpriteDef def = GameData.spriteDefs[spriteIndex];
		sprite = new Animation(def);
		// Loops forever so the sprite keeps animating on the map.
		sprite.sequence.loops = -1;
		frameWidth = def.frameWidth;
		frameHeight = def.frameHeight;
		putOnLayer();
	}


	/**
	 * On top of its layer, once.
	 */
	void putOnLayer()
	{
		ObjectList layer = onUpperLayer ? GameState.upperLayer : GameState.lowerLayer;
		// Removing first keeps a single entry and puts the object last, so it is drawn above the
		// rest of its layer.
		layer.remove(this);
		layer.add(this);
	}


	void update()
	{
		if (runner != null && runner.hasCommands())
			runner.runScript();

		if (runner != null && !runner.hasCommands())
		{
			runner = null;

			if (host != null)
				host.scriptSuspended = false;

			host = null;
			objectScript = null;
		}

		// 1 while an objectScript moves the object, otherwise 0.
		action = (objectScript != null && objectScript.moving) ? 1 : 0;

		if (sprite != null)
		{
			sprite.setPosition(pixelX, pixelY);
			sprite.update();
		}

		if (figure != null)
		{
			figure.setPosition(pixelX, pixelY);
			if (figure.sequence.current < 0)
				figure.setFrame((action << 2) | direction);
			figure.update();
		}
	}


	void paint(Graphics g, int offsetX, int offsetY)
	{
		if (sprite != null)
			sprite.paint(g, offsetX, offsetY);
		else if (figure != null)
			figure.paint(g, offsetX, offsetY);
	}
}
