/*
 * Interprets event scripts and also drives the startup splash. A host's Command array runs through
 * runScript, which calls step once per command; step dispatches on the opcode to a cmd method that
 * changes game state, dialogs, screens or map objects, and its boolean result says whether pc may
 * advance. Branches, choices, loops and called events copy a slice of commands into a child
 * instance that runs before its parent resumes, with waiting, jumpTable and resumePc carrying
 * two-pass commands across calls. The MIDlet constructor instead decrypts a bundled payload (RC4
 * keyed by SHA-1, then a SHA-1 check) into a splash image and strings, shows it for 32 counted
 * frames on its own thread, then increments started and calls the MIDlet's setup.
 */
package unnamed;

import cn.com.miremi.GameMIDlet;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Instances made with the no-argument constructor act only as script interpreters; the instance
 * made with a MIDlet is the splash canvas and runs the timing thread. Both roles share the static
 * fields, so strings, started and elapsed set during the splash stay visible to the static methods
 * later.
 */
public final class GameCanvas extends Canvas implements Runnable
{
	// Running script info
	public Command[] commands;
	/**
	 * Local index into commands of the command to run next. runScript increments it only when step
	 * returns true and waiting is false; jump handlers set it from an absolute script index minus
	 * cmdBase.
	 */
	public int pc;

	// Used for nested scripts (like text dialogs)
	private GameCanvas nested;
	/**
	 * One [first, last] row of absolute command indexes per possible outcome. The first pass of a
	 * choice, confirm, branch or save branch fills it, and the second pass copies the chosen row's
	 * range into the child.
	 */
	private int[][] jumpTable;
	/**
	 * Absolute index in the host's full script of commands[0]. Arguments always hold absolute
	 * indexes, so subtracting cmdBase turns them into local ones; for example a child built from
	 * absolute commands 40 to 45 has cmdBase 40, and an argument of 43 addresses its commands[3].
	 */
	private int cmdBase;
	/**
	 * Local index that pc jumps to once a branch or choice has handed its chosen block to the
	 * child; each caller sets it to the last index of the final block, so execution continues past
	 * every block rather than running the unchosen ones.
	 */
	private int resumePc;
	/**
	 * When true, running past the last command wraps pc back to 0 instead of ending the script.
	 * Only cmdLoop sets it, on the child it creates, and cmdBreakLoop ends a script only when this
	 * is set.
	 */
	private boolean loopAtEnd;

	// General flags
	public boolean waiting;
	/**
	 * Remaining frames to skip. runScript post-decrements it on every pass and stops while the old
	 * value was positive: cmdDelay with 3 makes the next three runScript calls stop here, and the
	 * fourth sees 0, drops it to -1 and continues. It is not cleared by reset, so it carries over
	 * to the next enter.
	 */
	private int delay;
	/**
	 * Set by cmdMoveCamera while a camera scroll is in progress.
	 */
	private boolean waitingCamera;

	// Object that owns the running script
	public ScriptHost scene;

	/**
	 * Twenty entries filled by loadData with the decimal text of 32-bit values from the decrypted
	 * payload, then passed through decodeText one per paint call during the splash. The verify
	 * methods hash entries 0, 7 and 8.
	 */
	private static String[] strings = new String[20];
	/**
	 * Number of strings entries already passed through decodeText; paint converts one entry per
	 * call until it reaches 20.
	 */
	private int splashIndex = 0;
	/**
	 * Image built by loadData from the payload bytes after its first 80; paint centres it while
	 * started is below 1.
	 */
	private Image splash;

	// Encrypted splash payload, decoded by loadData()
	private static byte[] blob =
	{
		2, 64, -108, 70, -102, -30, 122, 51, -97, -42, 58, -42, 81, 126, -18, -89,
		-2, -111, 29, -36, -124, -22, -36, -22, -26, 8, 63, -110, 63, 59, 88, 52,
		106, 20, 40, 105, 111, 44, 125, -68, -15, 68, -55, -68, 118, 70, -15, 49,
		-33, 4, -27, 72, 73, 33, -6, -66, 20, -97, -86, -81, -73, 101, 56, 7,
		-60, 104, 123, -81, 34, 83, 89, 103, 11, -40, 67, -107, -20, 120, 19, -11,
		26, 28, -126, 74, 44, 52, -16, -75, -29, 14, -7, 69, 75, 14, 14, -116,
		68, 46, 74, 68, -18, -78, -11, -12, 118, 121, -49, -46, -107, -54, 6, -60,
		39, -120, 88, 31, 73, 124, -49, 95, 122, 51, 112, -105, -105, 45, 67, 111,
		-61, -91, 24, 98, -100, 54, -29, 38, 1, 121, -57, 105, -49, -43, -97, 85,
		-67, -15, 104, 75, 53, 19, 105, 33, -30, 121, 61, -31, 46, 117, 121, 127,
		110, 52, -33, 107, -70, 112, 43, -28, 98, 78, 11, -81, -45, -16, 91, 94,
		-16, -87, 38, 72, 113, -75, 66, 15, 19, -84, 38, -31, -14, -116, 66, 46,
		-38, 53, 53, 61, 110, -99, -85, -84, -40, -72, -22, -107, 86, -103, 41, -49,
		-68, -95, -15, 108, 101, 126, 23, 103, 98, -124, 34, 72, -100, 91, -86, -16,
		28, 120, -7, 1, -42, -91, -64, 40, 14, 97, 1, -9, 93, -86, -53, 97,
		122, -31, 28, 120, -25, 119, -59, -20, -91, -78, 27, 39, 72, 118, 57, 105,
		-126, 32, 76, -94, 71, 3, 39, -41, -58, 90, -67, 13, 22, 64, -39, 94,
		46, 47, -98, 18, 38, 36, -44, 104, -103, 22, -37, -92, 78, 124, 114, 17,
		-38, 101, 118, -112, 23, 116, 71, -22, -117, -18, -72, 96, 38, 80, 68, 63,
		52, -75, 24, 86, -122, -95, 32, -17, 17, 52, 41, -41, -73, 78, -91, 63,
		-93, -26, -116, -68, -83, 98, 17, 57, 99, 83, -28, 7, 64, 106, -120, 34,
		-106, -24, -84, -33, 27, 71, -95, -47, -86, 99, -124, -35, 126, 69, 17, -67,
		37, 126, 7, -101, -120, -83, 84, -94, -124, 104, -120, -2, -59, -89, -86, 58,
		-89, 59, -103, -52, 115, -102, -121, -67, -8, 78, 24, 68, 67, -9, -43, -1,
		-72, 16, 49, 77, -39, -120, 112, -35, -106, -47, 16, -68, -53, 88, 44, -88,
		48, 47, 97, 12, 57, 46, -114, 2, 48, -127, -125, -68, 35, -10, 122, -106,
		-121, -31, 2, 38, 104, 126, -11, 27, -2, 98, -9, -8, -74, 60, 24, -125,
		-1, -24, 115, -47, -81, 45, -117, -109, -30, -55, -14, -72, -96, -114, 86, -112,
		7, -89, -22, 94, 15, -4, 0, 94, 23, 96, -10, -124, -47, 25, -16, -15,
		-48, 51, -5, 31, -118, -18, 36, -28, -20, -51, -101, 12, 29, -59, -85, -56,
		-35, -31, -125, 74, 37, -4, -45, -87, -29, 7, -72, -21, -22, 46, 24, 1,
		-114, 38, 89, 29, -23, -12, -68, 108, 67, 106, 21, 42, -72, -87, 108, 1,
		-102, -116, -6, 114, 108, -76, -45, -81, 81, -29, -41, 2, 3, -65, 108, -91,
		-63, 12, -15, -80, 19, -71, -116, 6, 127, 14, 116, -119, 8, 125, 34, -25,
		90, 29, 71, 101, 120, 49, -37, -101, 100, -114, 41, 126, 85, 15, 56, -61,
		-36, 19, 96, 106, -99, 116, -82, 45, 55, 92, 126, 122, 104, 51, -9, -88,
		-9, 70, 56, 77, 26, -16, 72, -9, -23, 93, -51, -26, -4, 15, 110, -94,
		61, -100, -70, -104, -4, -110, -95, -46, -47, 7, -32, -78, 126, -33, -8, -25,
		-36, 92, 118, -38, 86, 16, 113, 6, 1, -88, -97, -11, -88, 104, 70, -97,
		97, -50, 105, 125, -6, -19, -15, 75, 48, 90, -113, -80, -8, 66, 118, -56,
		33, 47, 89, 47, 25, -39, 78, 91, -86, -101, -8, 101, -122, 74, 92, 117,
		-57, 9, 73, -4, 71, 1, 118, 13, 66, 98, 62, -29, -117, 122, -86, 4,
		28, 15, -26, 17, 104, 92, -62, -87, 11, 2, 119, -30, 73, -78, 38, -35,
		70, 75, 52, -109, 106, -84, -48, 29, -59, -86, 39, -18, 10, -115, 16, 74,
		-121, -8, 23, 66, 124, -74, 99, -117, 126, 70, 123, 57, 48, 35, 92, -48,
		98, -61, 38, 110, -127, 79, 119, -107, 64, 87, -117, -57, 101, -98, -36, -51,
		-25, 37, 81, 121, -122, 50, -104, 90, -25, 19, -1, -116, 59, 2, -75, 126,
		92, -96, -81, 73, -78, -59, 111, 79, -63, -23, 72, 22, 10, 65, -72, 83,
		-18, 25, -94, -18, 77, -113, 83, 76, -7, 23, -92, -40, -121, 117, 73, -98,
		-96, 55, -38, -90, 114, -79, -7, 87, 57, 6, -79, -15, 110, 127, -15, -62,
		-76, -96, -29, 61, 103, -109, -116, -46, 74, 7, -66, 50, -96, -2, 55, 67,
		110, -125, 9, 55, -38, 20, -56, 64, 21, -37, -77, 32, 47, -59, -40, -8,
		-46, 61, -71, 115, -60, 126, 98, -35, -70, -95, -123, -114, -19, -82, 14, 0,
		-14, -47, 119, 125, 13, 96, -56, -118, 37, -109, -4, -103, 74, 57, 92, 11,
		46, -53, -101, 113, 54, 30, -35, -117, 114, 72, 91, -32, 41, -56, 54, 83,
		-127, 68, 39, 78, -105, 69, -82, -117, 125, -34, -4, 40, 120, 57, -92, 96,
		51, 26, -103, -68, 91, -90, -118, 29, -43, -91, -38, -99, -11, 13, -92, -58,
		64, -46, 26, -21, -6, -19, -22, -16, -33, -78, -92, -54, 48, 50, 123, -67,
		-55, -11, -99, 2, 103, -81, -63, -87, -50, 68, 55, 47, -59, 122, 93, -93,
		-90, -78, 15, -7, 78, -94, 35, 1, -112, 118, 42, -78, -56, 88, 76, 105,
		42, 109, -61, 37, 43, -58, 112, 60, 118, -106, 87, -55, 111, -66, 42, 99,
		-97, -47, 96, -32, -99, -124, 46, -87, -128, -81, 38, 29, -7, -43, -47, 8,
		-42, -66, -23, -88, -99, 14, -5, 28, 79, 64, -73, 8, 13, 82, -116, 91,
		10, 116, 114, -94, -48, 78, -68, 15, -108, -62, -54, -41, 11, -48, -79, 15,
		-126, -33, 78, 49, 96, 101, -89, 90, -122, 59, -128, 55, -70, 123, 77, -78,
		-40, -110, 21, -88, 40, 85, 89, 100, -120, -40, -64, 58, -21, 70, -50, -57,
		112, -12, 52, -24, 1, 60, -90, 125, -2, -104, -14, 6, 81, -47, 59, 20,
		83, -49, -88, -54, 15, -48, -78, -32, 118, -21, -9, 0, -36, 73, 27, 43,
		-123, 109, 39, -15, -67, 46, 64, 89, -53, -84, 73, -63, 81, 80, -43, -98,
		92, -62, 29, -18, -55, 119, -32, -43, 72, -124, 33, -60, -49, -29, 102, -97,
		18, 86, -48, -15, 92, -18, 7, -49, -49, -59, 29, 25, 28, -121, 10, -21,
		32, -17, -22, 11, 78, -14, -41, -53, -47, 2, 56, -87, 89, -5, -89, -43,
		-33, -63, -38, 61, 96, 62, 62, -105, 105, 65, 92, -43, -62, 4, 21, -103,
		19, -123, -23, 69, -112, 102, -26, 127, -38, 22, 29, -18, 22, -82, -33, 82,
		-42, -38, -41, 60, -10, -107, 34, -109, 3, 23, -26, -122, -75, -61, -88, 61,
		11, 47, -25, -27, 124, 7, -85, 69, 98, -2, 3, 118, 91, -27, 47, 84,
		83, -30, -84, -69, 73, -42, -46, 49, 51, -52, 27, 23, 109, -7, -97, 91,
		-90, -116, 127, -63, -13, 14, -88, 1, -114, 76, 10, 84, -55, -114, 125, -109,
		-22, -92, -104, 63, 117, 15, 9, -116, -24, 65, -72, -37, 110, -97, -33, 10,
		25, 54, 79, 103, -48, 2, 44, -4, -111, -80, -38, 122, 45, 45, -55, 56,
		-15, 82, 23, 77, 21, 115, -41, 17, -93, 61, 61, 65, -117, 48, -126, 74,
		-61, -116, 36, -104, -127, 56, 100, -23, -85, 44, -21, -3, 58, -21, 28, 91,
		72, -87, -66, 36, -104, -81, 78, 72, -68, 9, -126, -78, 31, -98, 66, 10,
		20, 61, -13, 6, 47, 15, -98, 119, -34, -100, -120, 98, 77, -16, 52, -51,
		-17, 19, -66, -37, -75, 22, -29, -37, -27, -109, 110, 45, -44, -75, -21, -57,
		78, 54, 9, -105, -65, 118, 23, 73, -101, -33, 119, -127, 104, 96, -37, 8,
		14, 65, -42, -99, 80, -42, -88, 59, -69, -99, 74, -81, 11, -4, -65, 51,
		122, 116, 121, -118, -2, 73, 40, 88, -104, -31, -73, -29, 97, -81, -18, -11,
		94, 61, 50, -90, -25, -11, -24, -113, 82, -37, -47, -80, 55, -82, -40, -34,
		-109, 65, 122, 106, 114, 98, -81, 62, -104, -89, 78, 66, -8, 116, -39, -95,
		6, -23, 55, -51, -66, 73, -122, -67, 66, 5, -45, 33, -78, -82, 125, -121,
		33, 96, -64, -32, -90, -55, 0, 21, 108, -33, 85, -9, -114, -122, 107, 53,
		-120, -53, -6, 29, 62, -1, -55, -29, 89, 22, 17, -54, 75, -89, -121, 72,
		121, 18, -37, 37, -105, 34, -47, 4, 4, -110, -110, -38, 56, 79, 38, -57,
		39, -76, 23, 75, -66, 62, -80, -96, -91, 12, -51, 84, 76, -9, 15, -12,
		-10, -91, 103, -73, 105, 78, 37, 53, -13, -36, 100, -53, 114, -114, 114, -35,
		72, 57, 54, 42, 97, -11, -13, 115, -31, -127, -34, -39, 83, -45, 125, 60,
		-6, -41, 60, 126, -37, -14, -62, -1, 117, 48, 30, 53, 64, -3, -34, 59,
		-93, 92, 125, -97, 58, -2, 8, -108, -78, -126, -104, 63, -13, -77, 8, 93,
		-74, -94, 80, 68, -24, 94, -114, -11, 22, -98, 107, 29, 53, 121, -101, -25,
		55, 28, -37, -67, 121, -87, -88, 82, -4, -81, 34, 26, 100, -9, 61, -75,
		122, -7, 18, 93, 75, -44, 104, 31, 117, 34, -122, 55, 123, 108, -13, 17,
		-45, 83, -27, -93, 99, -61, -23, -119, -25, -8, 47, -70, 58, 48, 68, 40,
		-124, -68, -89, -123, 106, -24, -28, 123, 12, 62, -115, 97, 98, 104, -73, -92,
		-125, -22, 17, 109, -66, 12, 76, -87, 76, -96, 114, 70, 123, -46, 42, 36,
		-14, -112, -56, 49, -121, -109, 83, 36, 0, -50, 30, -82, 80, -119, 53, -30,
		41, -89, 4, 0, -47, -7, -100, -81, -88, 120, 18, -8, -33, 44, 107, -45,
		-68, -7, -54, 48, -82, -59, -47, -60, 18, 122, 107, 100, -127, 70, -71, -51,
		34, -32, 59, 8, -22, -13, 104, 43, -100, 6, 64, 66, 60, 21, -102, -12,
		-43, -69, -10, 28, 104, 47, 26, -105, 74, 14, -2, -87, -66, -97, -71, 93,
		-36, 112, 1, 36, -94, -23, 115, 42, 79, 29, -63, -4, -24, -4, 78, -67,
		24, -67, 117, -90, 45, -49, -4, 50, -35, -38, -6, 122, 125, -91, 51, -29,
		-91, 19, 101, -96, 68, -34, 61, 125, 26, -93, -56, 95, -66, 65, -83, 65,
		-106, -15, 0, 23, -102, 4, 62, 34, -24, -121, 37, -97, -30, -58, 22, -42,
		-75, 59, 18, -26, 55, 7, 85, 94, 79, 59, -10, -90, 65, 98, 100, -20,
		39, 33, -79, -60, -29, -41, -103, 31, -110, 49, -23, 125, -7, 59, 11, -56,
		-101, -124, 117, -76, 95, 69, -68, 86, -14, -59, -22, -64, -118, -39, -31, -76,
		-64, 29, -118, -31, -59, 17, 127, -42, 61, 27, 67, 64, 39, -86, 56, -53,
		72, 113, 34, 3, 28, 93, -125, -21, 72, -123, 43, -125, -60, 70, -61, 10,
		-121, -114, -88, -71, 96, -48, 3, 125, -42, -98, -25, -32, 73, -27, 74, -64,
		-14, 80, 94, -96, 62, 91, 13, 4, -74, -87, -53, 33, 75, 122, -89, 122,
		-17, -83, 1, -6, -71, -122, -118, -62, -118, -6, -63, -33, -121, -37, -55, -114,
		53, 43, -62, -74, 39, -8, 111, -48, -59, -115, -84, -116, -24, -41, 45, -117,
		-74, 106, -66, -28, -7, 50, -39, 62, 25, 94, 17, -89, -37, 7, 100, 53,
		-65, -76, 62, -99, -88, 52, 74, -100, 56, -75, 37, -84, -84, 107, -89, 45,
		60, 61, -34, -12, 111, 70, -113, -128, 35, -19, -67, 54, -105, 83, -11, -116,
		57, -124, 22, 109, -85, -69, 35, 119, 25, -105, -75, 89, -57, 2, 34, 91,
		33, 17, -67, -42, 83, -126, 97, 123, -55, -86, 6, -84, 86, -54, -78, -24,
		-28, 1, -98, -106, 101, -82, -20, 96, 51, -65, 69, -91, 50, 16, -110, -49,
		-13, -107, 72, 24, -52, 39, -11, 56, -88, 56, -72, 121, -22, 31, -61, 8,
		12, 12, -87, 4, -73, -126, 115, 113, -53, 77, 114, 118, 38, 53, -31, -5,
		-41, -85, 49, 13, 124, 61, 92, 110, -59, -32, -32, 61, 22, 73, -71, -95,
		-83, 29, 49, 20, 28, -123, 91, -43, 46, 105, -116, 66, -62, -38, -85, -34,
		16, 32, -21, 125, 24, -88, 49, -92, 73, 42, -86, -98, -59, 117, 123, -21,
		27, 33, 122, -73, -123, 22, 13, 7, 21, -35, -51, 16, -38, -58, -77, 95,
		57, 84, -78, 74, 77, 121, -49, -28, 109, 39, -91, 97, -90, -68, -45, 7,
		-28, 67, -92, -120, 82, 47, -56, 66, -116, -41, -49, 41, 47, -86, 85, -50,
		-109, -33, 106, -26, -122, 15, 94, 50, 8, -103, -44, -46, 123, -36, 42, -35,
		38, 117, -3, -57, 9, 38, 112, 67, -38, -123, -8, 2, 4, -23, 66, -53,
		-84, 24, -112, 101, 1, -48, -63, 8, 107, -67, -117, 24, -49, -128, 0, -32,
		-42, 36, 112, 63, 6, -95, -21, -4, -59, -122, -59, 44, 7, 69, 29, 9,
		-46, -102, -28
	};
	/**
	 * Required first byte of the encrypted payload; decrypt rejects any input whose byte 0
	 * differs.
	 */
	private byte magic = 2;

	// RC4 state
	private final byte[] rc4Box = new byte[256];
	/**
	 * RC4 output indexes, kept in fields so that rc4Crypt can continue one keystream across
	 * several calls; rc4Init resets both to 0.
	 */
	private int rcI;
	private int rcJ;

	// SHA-1 state
	private int h0, h1, h2, h3, h4;
	/**
	 * Message length in bits seen so far: every compressed block adds 512 and sha1Finish adds
	 * bufLen times 8 for the buffered tail before writing it into the padding.
	 */
	private long byteCount;
	/**
	 * Bytes currently held in block, always below 64 between calls; sha1Update compresses as soon
	 * as 64 are available.
	 */
	private int bufLen;
	/**
	 * sha1Reset allocates block and w and sha1Finish sets both to null, so every digest must be
	 * preceded by sha1Reset before any further sha1Update.
	 */
	private byte[] block;
	private int[] w;
	/**
	 * Number of completed splash runs. It stays 0 until run leaves its frame loop; now,
	 * openResource, currentDisplayable and paint all behave differently while it is below 1.
	 */
	private static int started = 0;

	/**
	 * Expected values for the verify methods; of the twenty fields, only check0, check7 and check8
	 * are read in this class.
	 */
	private static int check0;
	private static long check1;
	private static int check2;
	private static long check3;
	private static int check4;
	private static long check5;
	private static int check6;
	private static long check7;
	private static int check8;
	private static long check9;
	private static int check10;
	private static long check11;
	private static int check12;
	private static long check13;
	private static int check14;
	private static long check15;
	private static int check16;
	private static long check17;
	private static int check18;
	private static long check19;

	/**
	 * Runs once when the class loads, so the expected values are in place before any verify method
	 * can be called.
	 */
	static
	{
		check0 = 466603744;
		check1 = -1995975674;
		check2 = -126577053;
		check3 = -1757983097;
		check4 = -656988283;
		check5 = -1882539868;
		check6 = -1357924649;
		check7 = -270746416;
		check8 = -1086164098;
		check9 = 452322091;
		check10 = 3172254;
		check11 = 19526;
		check12 = -126577053;
		check13 = 1333439271;
		check14 = -50743010;
		check15 = -1306459828;
		check16 = -72193853;
		check17 = -1867857405;
		check18 = -1923310813;
		check19 = -241097232;
	}


	/**
	 * Target milliseconds per splash frame; run sleeps away whatever part of it a frame did not
	 * use.
	 */
	private int frameDelay;
	/**
	 * Splash length measured in counted frame time: with frameDelay 64, run stops after 2048 / 64
	 * = 32 shown frames.
	 */
	private long maxElapsed;
	/**
	 * Static splash clock that grows by frameDelay per shown frame, whatever the real time taken;
	 * the verify methods subtract it from their hashes, so their results depend on whether the
	 * splash has finished.
	 */
	private static long elapsed;
	/**
	 * Set by the splash constructor and used by loadData, startGame and currentDisplayable; until
	 * that constructor runs it is null.
	 */
	private static MIDlet midlet;

	/**
	 * Used for interpreters, including every child created by reset; it touches none of the splash
	 * fields or static state.
	 */
	public GameCanvas()
	{
	}


	/**
	 * Each enter gets a fresh child and ends at its end unless cmdLoop sets loopAtEnd again.
	 * waiting and delay carry over to the next enter on this instance.
	 */
	private void reset()
	{
		jumpTable = null;
		loopAtEnd = false;
		cmdBase = 0;
		resumePc = 0;
		// A new child replaces any unfinished nested script left from the previous run on this
		// instance, and each child creates its own child only when it is entered, so nesting depth
		// grows only as deep as scripts actually branch.
		nested = new GameCanvas();
	}


	/**
	 * Starts the host's main script from its first command; reset leaves cmdBase at 0 because
	 * these commands are already at their absolute positions.
	 */
	public final void enter(ScriptHost tscene)
	{
		reset();
		scene = tscene;
		commands = tscene.script;
		pc = 0;
	}


	/**
	 * Runs an arbitrary slice, or nothing when tcmds is null. reset zeroes cmdBase, so callers
	 * must set the child's cmdBase after this call, never before.
	 */
	private void enter(ScriptHost tscene, Command[] tcmds)
	{
		reset();
		scene = tscene;
		commands = tcmds;
		pc = 0;
	}


	/**
	 * A null array means the interpreter is idle; endScript and enter with null both produce that
	 * state, which is how a parent sees that its child has finished.
	 */
	public final boolean hasCommands()
	{
		if (commands != null) return true;
		return false;
	}


	/**
	 * True when any global modal flag is up or the host has suspended its script; scriptSuspended
	 * is set by cmdWaitForObjectScript, and none of these flags is cleared in this class except by
	 * the dialog and camera code they belong to.
	 */
	private boolean shouldPause()
	{
		if(GameState.dialogOpen)
			return true;
		else if(GameState.speechOpen)
			return true;
		else if(scene.scriptSuspended)
			return true;
		else if(GameState.cameraMoving)
			return true;
		else if(GameState.inputLocked)
			return true;
		else
			return false;
	}


	/**
	 * Per-frame driver that executes as many commands as it can in one call, stopping at the first
	 * one that blocks. For example five switch commands in a row all run in a single call, while a
	 * message box stops the loop because the following step finds dialogOpen set through
	 * shouldPause.
	 */
	public final void runScript()
	{
		while (true)
		{
			// A child always runs first; the parent continues in the same call only if the child
			// has finished, otherwise it stops so no parent command overtakes the nested block.
			if (nested.hasCommands())
			{
				nested.runScript();
				if (nested.hasCommands()) break;
			}

			// Scene changes and pauses are checked on every pass, so a cmdChangeScene earlier in
			// the same call stops all later commands at once.
			if (Screen.current.sceneChangePending) break;
			if (GameState.paused) break;
			if (shouldPause()) break;

			// Post-decrement means the stored count keeps falling below zero on every pass after a
			// delay has ended; cmdDelay only arms a new delay when the count is 0 or less.
			if (delay-- > 0) break;

			// A false result means the command blocked, jumped on its own or ended the script, so
			// pc is left as the handler set it and the next call starts there.
			if (!step()) break;

			// Two-pass commands set waiting on their first pass, so pc stays and the same command
			// runs again on the next loop pass or call.
			if (!waiting)
				pc++;
		}
	}


	/**
	 * Resolves script object references: -2 is the player, -1 is the host itself cast to
	 * GameObject, and any other value is matched against the id of each object on the current
	 * screen, which is cast to MapScreen. It returns null when no id matches, and every caller in
	 * this class dereferences the result directly.
	 */
	private GameObject findObject(int index)
	{
		switch (index)
		{
			case -2:
				return GameState.player;
			case -1:
				return (GameObject)scene;
			default:
				GameObject[] objects = ((MapScreen)Screen.current).objects;

				for (int i = 0; i < objects.length; i++)
				{
					if (objects[i].id == index)
						return objects[i];
				}

				return null;
		}
	}


	/**
	 * Executes the command at pc and reports whether runScript may increment pc. Reaching the end
	 * returns false in both cases, so after a wrap the command at index 0 runs on the next call,
	 * not in this one.
	 */
	private boolean step()
	{
		if (commands == null) return false;

		// A loop body restarts at 0; any other script ends, which lets its parent continue.
		if (pc >= commands.length)
		{
			if (loopAtEnd)
			{
				pc = 0;
			}
			else
			{
				endScript();
			}

			return false;
		}

		// Opcodes 1 to 51 and 100 each map to one handler; any other opcode returns false, leaving
		// pc on that command, so the script stops there on every call.
		switch (commands[pc].opcode)
		{
			case 1:
			{
				return cmdSetBoxLayout();
			}
			case 2:
			{
				return cmdShowChoice();
			}
			case 3:
			{
				return cmdShowConfirm();
			}
			case 4:
			{
				return cmdShowMessage();
			}
			case 5:
			{
				return cmdBranch();
			}
			case 6:
			{
				return cmdLoop();
			}
			case 7:
			{
				return cmdBreakLoop();
			}
			case 8:
			{
				return cmdCallEvent();
			}
			case 9:
			{
				return cmdCloseMenu();
			}
			case 10:
			{
				return cmdChangeScene();
			}
			case 11:
			{
				return cmdStartEncounter();
			}
			case 12:
			{
				return cmdNop1();
			}
			case 13:
			{
				return cmdSetEffect();
			}
			case 14:
			{
				return cmdSetObjectSprite();
			}
			case 15:
			{
				return cmdRemoveObject();
			}
			case 16:
			{
				return cmdSetSwitch();
			}
			case 17:
			{
				return cmdAssign();
			}
			case 18:
			{
				return cmdAddGold();
			}
			case 19:
			{
				return cmdAddItem();
			}
			case 20:
			{
				return cmdAddKeyItem();
			}
			case 21:
			{
				return cmdSetPartyMember();
			}
			case 22:
			{
				return cmdAddStat();
			}
			case 23:
			{
				return cmdSetState();
			}
			case 24:
			{
				return cmdAddExperience();
			}
			case 25:
			{
				return cmdAddLevel();
			}
			case 26:
			{
				return cmdAddBonus();
			}
			case 27:
			{
				return cmdSetSkill();
			}
			case 28:
			{
				return cmdSetEquipment();
			}
			case 29:
			{
				return cmdSetName();
			}
			case 30:
			{
				return cmdNop2();
			}
			case 31:
			{
				return cmdSetFigure();
			}
			case 32:
			{
				return cmdRecalculate();
			}
			case 33:
			{
				return cmdTransfer();
			}
			case 34:
			{
				return cmdMoveObject();
			}
			case 35:
			{
				return cmdMoveCamera();
			}
			case 36:
			{
				return cmdStartObjectScript();
			}
			case 37:
			{
				return cmdWaitForObjectScript();
			}
			case 38:
			{
				return cmdUnused();
			}
			case 39:
			{
				return cmdSwitchScreen();
			}
			case 40:
			{
				return cmdTrue();
			}
			case 41:
			{
				return cmdShowCredits();
			}
			case 42:
			{
				return cmdQuit();
			}
			case 43:
			{
				return cmdShowEnding();
			}
			case 44:
			{
				return cmdPlayAnimation();
			}
			case 45:
			{
				return cmdDelay();
			}
			case 46:
			{
				return cmdBranchOnSave();
			}
			case 47:
			{
				return cmdSetVisible();
			}
			case 48:
			{
				return cmdSetMenuIndex();
			}
			case 49:
			{
				return cmdSetBlocked();
			}
			case 50:
			{
				return cmdShowSpeech();
			}
			case 51:
			{
				return cmdShowTimedMessage();
			}
			case 100:
			{
				return cmdNoOp();
			}
			default:
				return false;
		}
	}


	/**
	 * Marks the interpreter idle; a parent checking hasCommands on its next pass then goes on with
	 * its own commands.
	 */
	private void endScript()
	{
		commands = null;
	}


	/**
	 * Copies nine arguments into the shared TextBox layout fields, which every dialog created
	 * afterwards reads until another layout command changes them; args[1] is unboxed but not
	 * stored.
	 */
	private boolean cmdSetBoxLayout()
	{
		TextBox.style = (Byte)commands[pc].args[0];
		((Byte)commands[pc].args[1]).byteValue();
		TextBox.lineCount = ((Integer)commands[pc].args[2]).intValue();
		TextBox.framed = ((Boolean)commands[pc].args[3]).booleanValue();
		TextBox.shaded = ((Boolean)commands[pc].args[4]).booleanValue();
		TextBox.boxX = ((Integer)commands[pc].args[5]).intValue();
		TextBox.boxY = ((Integer)commands[pc].args[6]).intValue();
		TextBox.boxWidth = ((Integer)commands[pc].args[7]).intValue();
		TextBox.boxHeight = ((Integer)commands[pc].args[8]).intValue();
		return true;
	}


	/**
	 * Two-pass choice menu. The first pass reads a count and then one triple per option (text,
	 * first, last), joins the texts with newlines, fills jumpTable and sets resumePc to the last
	 * option's end. For example args 2, "A", 10, 12, "B", 13, 15 with cmdBase 0 show "A\nB", give
	 * jumpTable {{10,12},{13,15}} and resumePc 15; choosing the second option later runs commands
	 * 13 to 15 in the child with cmdBase 13.
	 */
	private boolean cmdShowChoice()
	{
		// While the menu is still open the command only blocks; the second pass can run only after
		// the dialog has closed.
		if (GameState.dialogOpen)
		{
			return false;
		}

		if (waiting)
		{
			int choice = GameState.dialog.selectedIndex;

			// Slice length is last minus first plus one, and the source index subtracts cmdBase
			// because jumpTable holds absolute indexes.
			Command[] cmds = new Command[jumpTable[choice][1] - jumpTable[choice][0] + 1];

			for (int i = 0; i < cmds.length; i++)
				cmds[i] = commands[jumpTable[choice][0] + i - cmdBase];

			nested.enter(scene, cmds);
			nested.cmdBase = jumpTable[choice][0];
			// False is returned, so runScript stops for this call without incrementing pc; the
			// next call runs the child first and only then the command at resumePc.
			pc = resumePc;
			waiting = false;
			return false;
		}

		GameState.dialogOpen = true;
		GameState.choiceMode = true;

		int count = ((Integer)commands[pc].args[0]).intValue();
		jumpTable = new int[count][2];

		StringBuffer s = new StringBuffer();

		for (int i = 0; i < count; i++)
		{
			// Option i uses arguments 1 + 3i to 3 + 3i; only the final option's end index sets
			// resumePc, and newlines go between options but not after the last.
			s.append((String)commands[pc].args[1 + (i * 3)]);
			if (i < count - 1)
				s.append('\n');
			else
				resumePc = ((Integer)commands[pc].args[3 + (i * 3)]).intValue() - cmdBase;
			jumpTable[i][0] = ((Integer)
							   commands[pc].args[2 + (i * 3)]).intValue();
			jumpTable[i][1] = ((Integer)
							   commands[pc].args[3 + (i * 3)]).intValue();
		}

		// The line count is changed only for the TextBox constructor so the box is sized to the
		// option count; restoring it straight afterwards keeps later boxes on the layout set by
		// cmdSetBoxLayout.
		TextBox.savedLineCount = TextBox.lineCount;
		TextBox.lineCount = count;
		GameState.dialog = new TextBox(s.toString(), this);
		TextBox.lineCount = TextBox.savedLineCount;

		// Pending input is cleared before the command returns, after the menu has been created.
		Input.clear();

		return false;
	}


	/**
	 * Two-pass yes/no prompt: args[0] is the prompt, args[1] and args[4] the two labels,
	 * args[2..3] the yes block and args[5..6] the no block. Unlike cmdShowChoice it sets waiting
	 * itself on the first pass, and resumePc is the end of the no block. The second pass copies
	 * the selected block into the child exactly as cmdShowChoice does.
	 */
	private boolean cmdShowConfirm()
	{
		if (GameState.dialogOpen)
		{
			return false;
		}

		if (waiting)
		{
			int choice = GameState.dialog.selectedIndex;

			Command[] cmds = new Command[jumpTable[choice][1] - jumpTable[choice][0] + 1];

			for (int i = 0; i < cmds.length; i++)
				cmds[i] = commands[jumpTable[choice][0] + i - cmdBase];

			nested.enter(scene, cmds);
			nested.cmdBase = jumpTable[choice][0];
			pc = resumePc;
			waiting = false;
			return false;
		}

		GameState.dialogOpen = true;
		GameState.confirmMode = true;

		jumpTable = new int[2][2];
		jumpTable[0][0] = ((Integer)
						   commands[pc].args[2]).intValue();
		jumpTable[0][1] = ((Integer)
						   commands[pc].args[3]).intValue();
		jumpTable[1][0] = ((Integer)
						   commands[pc].args[5]).intValue();
		jumpTable[1][1] = ((Integer)
						   commands[pc].args[6]).intValue();
		resumePc = jumpTable[1][1] - cmdBase;

		TextBox.savedLineCount = TextBox.lineCount;
		TextBox.savedStyle = TextBox.style;
		// One line and style 1 apply only while this box is built; both shared values are restored
		// right after so later dialogs keep the configured layout.
		TextBox.lineCount = 1;
		TextBox.style = 1;
		GameState.dialog = new TextBox((String)commands[pc].args[0]);
		GameState.dialog.yesText = (String)commands[pc].args[1];
		GameState.dialog.noText = (String)commands[pc].args[4];
		TextBox.lineCount = TextBox.savedLineCount;
		TextBox.style = TextBox.savedStyle;
		Input.clear();
		waiting = true;
		return false;
	}


	/**
	 * Opens a message box and returns true at once; the command after it then blocks in
	 * shouldPause until dialogOpen is cleared. args[0] decides whether the speaker is set at all,
	 * args[1] picks a literal name (args[2]) over a character's name (args[3]), args[4] and
	 * args[5] load a portrait, args[6] is the portrait side and args[7] the text. When args[0] or
	 * args[4] is false the previous speaker name or portrait stays in TextBox.
	 */
	private boolean cmdShowMessage()
	{
		if (GameState.dialogOpen)
			return false;
		GameState.dialogOpen = true;

		if (((Boolean)commands[pc].args[0]).booleanValue())
		{
			if (((Boolean)commands[pc].args[1]).booleanValue())
			{
				TextBox.speakerName = (String)commands[pc].args[2];
			}
			else
			{
				TextBox.speakerName = GameData.characters[((Integer)commands[pc].args[3]).intValue()].name;
			}
		}

		if (((Boolean)commands[pc].args[4]).booleanValue())
		{
			TextBox.portrait = ImageLoader.load(3, ((Integer)commands[pc].args[5]).intValue());
		}

		TextBox.portraitSide = ((Byte)commands[pc].args[6]).byteValue();

		String text = (String)commands[pc].args[7];

		GameState.dialog = new TextBox(text);

		Input.clear();
		return true;
	}


	/**
	 * Tests the condition of the current branch command. args[0] selects the test type (0 switch,
	 * 1 variable against constant, 2 variable against variable, 3 party membership, 4 character
	 * name, 5 known skill, 6 equipped item, 7 state flag, 8 facing, 9 gold, 10 item held, 11 key
	 * item held, 12 key pressed, 13 same tile); operands are in args[6] and args[7] and the
	 * comparison operator is in args[8] for types 1 and 2.
	 */
	private boolean evaluateCondition()
	{
		ObjectList checkList;

		switch (((Integer)commands[pc].args[0]).intValue())
		{
			case 0:
			{
				if (GameState.switches[((Integer)
							commands[pc].args[6]).intValue()] ==
					((Boolean)
					 commands[pc].args[7]).booleanValue()) return true;
				else return false;
			}

			case 1:
			{
				// Operator codes are 0 equal, 1 greater, 2 less, 3 greater or equal, 4 less or
				// equal and 5 not equal, with the variable always on the left.
				switch (((Byte)
						 commands[pc].args[8]).byteValue())
				{
					case 0:
					{
						if (GameState.variables[((Integer) commands[pc].args[6]).intValue()] ==
							((Integer)
							 commands[pc].args[7]).intValue()) return true;
						else return false;
					}
					case 1:
					{
						if (GameState.variables[((Integer) commands[pc].args[6]).intValue()] >
							((Integer)
							 commands[pc].args[7]).intValue()) return true;
						else return false;
					}
					case 2:
					{
						if (GameState.variables[((Integer) commands[pc].args[6]).intValue()] <
							((Integer)
							 commands[pc].args[7]).intValue()) return true;
						else return false;
					}
					case 3:
					{
						if (GameState.variables[((Integer) commands[pc].args[6]).intValue()] >=
							((Integer)
							 commands[pc].args[7]).intValue()) return true;
						else return false;
					}
					case 4:
					{
						if (GameState.variables[((Integer) commands[pc].args[6]).intValue()] <=
							((Integer)
							 commands[pc].args[7]).intValue()) return true;
						else return false;
					}
					case 5:
					{
						if (GameState.variables[((Integer) commands[pc].args[6]).intValue()] !=
							((Integer)
							 commands[pc].args[7]).intValue()) return true;
						else return false;
					}
					default:
					{
						break;
					}
				}
			}
			// Unknown operators fall through to the variable-to-variable comparison

			case 2:
			{
				// This switch reads args[8] again, so a type 1 command with an unknown operator
				// also misses every case here before falling into the party check.
				switch (((Byte)
						 commands[pc].args[8]).byteValue())
				{
					case 0:
					{
						if (GameState.variables[((Integer) commands[pc].args[6]).intValue()] ==
							GameState.variables[((Integer)
									commands[pc].args[7]).intValue()]) return true;
						else return false;
					}
					case 1:
					{
						if (GameState.variables[((Integer) commands[pc].args[6]).intValue()] >
							GameState.variables[((Integer)
									commands[pc].args[7]).intValue()]) return true;
						else return false;
					}
					case 2:
					{
						if (GameState.variables[((Integer) commands[pc].args[6]).intValue()] <
							GameState.variables[((Integer)
									commands[pc].args[7]).intValue()]) return true;
						else return false;
					}
					case 3:
					{
						if (GameState.variables[((Integer) commands[pc].args[6]).intValue()] >=
							GameState.variables[((Integer)
									commands[pc].args[7]).intValue()]) return true;
						else return false;
					}
					case 4:
					{
						if (GameState.variables[((Integer) commands[pc].args[6]).intValue()] <=
							GameState.variables[((Integer)
									commands[pc].args[7]).intValue()]) return true;
						else return false;
					}
					case 5:
					{
						if (GameState.variables[((Integer) commands[pc].args[6]).intValue()] !=
							GameState.variables[((Integer)
									commands[pc].args[7]).intValue()]) return true;
						else return false;
					}
					default:
					{
						break;
					}
				}
			}
			// Unknown operators fall through to the party member check

			case 3:
			{
				// True when the party flag at the index in args[6] is set.
				if (GameState.partyMembers[((Integer) commands[pc].args[6]).intValue()])
					return true;
				return false;
			}

			case 4:
			{
				// Compares the character's current name with the argument object using
				// String.equals, so a non-String argument never matches.
				if (GameData.characters[((Integer) commands[pc].args[6]).intValue()].name.equals(
						commands[pc].args[7]))
				{
					return true;
				}
				else return false;
			}

			case 5:
			{
				checkList = GameState.members[((Integer)
									commands[pc].args[6]).intValue()].skills;

				// True as soon as any entry in the member's skill list has the id in args[7]; an
				// empty list gives false.
				for (int i = 0;i < checkList.size; i++)
					if (((Integer)
						 (checkList.get((i)))).intValue() ==
						((Integer)
						 commands[pc].args[7]).intValue()) return true;

				return false;
			}

			case 6:
			{
				// Checks every equipment slot for the item id, so the slot the item is in does not
				// matter.
				int[] equipment = GameState.members[((Integer)
									commands[pc].args[6]).intValue()].equipment;

				for (int i = 0; i < equipment.length; i++)
					if (equipment[i] == ((Integer)
								   commands[pc].args[7]).intValue())
						return true;

				return false;
			}

			case 7:
			{
				boolean[] states = GameState.members[((Integer)
										commands[pc].args[6]).intValue()].states;

				for (int i = 0; i < states.length; i++)
					if (states[((Integer)
							 commands[pc].args[7]).intValue()])
						return true;

				return false;
			}

			case 8:
			{
				if (findObject(((Integer)
								commands[pc].args[6]).intValue()).direction ==
					((Byte)
					 commands[pc].args[7]).byteValue())
					return true;
				else
					return false;
			}

			case 9:
			{
				// Operator 0 tests gold at least the amount, 1 at most the amount; both include
				// equality.
				switch (((Byte) commands[pc].args[7]).byteValue())
				{
					case 0:
					{
						if (GameState.gold >= ((Integer) commands[pc].args[6]).intValue())
							return true;
						else
							return false;
					}

					case 1:
					{
						if (GameState.gold <= ((Integer) commands[pc].args[6]).intValue())
							return true;
						else
							return false;
					}
				}
			}
			// Other comparisons fall through to the item check

			case 10:
			{
				// switches[0] selects altItems here, in cmdAssign and in cmdAddItem.
				int[] itemCounts = GameState.switches[0] ? GameState.altItems : GameState.items;

				for (int i = 0; i < itemCounts.length; i++)
					if (itemCounts[((Integer) commands[pc].args[6]).intValue()] > 0)
						return true;

				return false;
			}

			case 11:
			{
				int[] keyCounts = GameState.keyItems;

				for (int i = 0; i < keyCounts.length; i++)
					if (keyCounts[((Integer) commands[pc].args[6]).intValue()] > 0)
						return true;

				return false;
			}

			case 12:
			{
				switch (((Integer) commands[pc].args[6]).intValue())
				{
					case 0:
					{
						// Indexes 0 to 18 each map to one input bit mask passed to
						// Input.isPressed; the meaning of each bit is defined by Input, and any
						// index outside that range is false.
						return Input.isPressed(32768);
					}

					case 1:
					{
						return Input.isPressed(65536);
					}

					case 2:
					{
						return Input.isPressed(16384);
					}

					case 3:
					{
						return Input.isPressed(4096);
					}

					case 4:
					{
						return Input.isPressed(8192);
					}

					case 5:
					{
						return Input.isPressed(1024);
					}

					case 6:
					{
						return Input.isPressed(2048);
					}

					case 7:
					{
						return Input.isPressed(2);
					}

					case 8:
					{
						return Input.isPressed(4);
					}

					case 9:
					{
						return Input.isPressed(8);
					}

					case 10:
					{
						return Input.isPressed(16);
					}

					case 11:
					{
						return Input.isPressed(32);
					}

					case 12:
					{
						return Input.isPressed(64);
					}

					case 13:
					{
						return Input.isPressed(128);
					}

					case 14:
					{
						return Input.isPressed(256);
					}

					case 15:
					{
						return Input.isPressed(512);
					}

					case 16:
					{
						return Input.isPressed(1);
					}

					case 17:
					{
						return Input.isPressed(262144);
					}

					case 18:
					{
						return Input.isPressed(524288);
					}

					default:
					{
						return false;
					}
				}
			}

			case 13:
			{
				// Two objects match only when both their tileX and their tileY are equal; the
				// non-short-circuit & means all four lookups run even when the x values differ.
				if (findObject(((Integer)
								commands[pc].args[6]).intValue()).tileX == findObject(((Integer)
										commands[pc].args[7]).intValue()).tileX &
					findObject(((Integer)
								commands[pc].args[6]).intValue()).tileY == findObject(((Integer)
										commands[pc].args[7]).intValue()).tileY)
					return true;
				else
					return false;
			}
		}

		// Condition types outside 0 to 13 are false.
		return false;
	}


	/**
	 * Two-pass conditional: args[1] says whether an else block exists, args[2..3] is the then
	 * block and args[4..5] the else block. The first pass stores the ranges, sets waiting and
	 * returns true; because waiting holds pc, the second pass runs in the same runScript call,
	 * evaluates the condition then, starts the chosen block in the child and returns true, so pc
	 * lands one past resumePc. For example a branch without else whose then block is 21..25
	 * (cmdBase 0) continues at 26 whether the condition held or not.
	 */
	private boolean cmdBranch()
	{
		if (waiting)
		{
			int offset = 0;

			if (((Boolean)
				 commands[pc].args[1]).booleanValue())
			{
				// Offset 0 selects the then block when the condition holds and 1 the else block
				// otherwise.
				offset = evaluateCondition() ? 0 : 1;

				Command[] cmds = new Command[jumpTable[offset][1] -
									jumpTable[offset][0]+ 1];

				for (int i = 0; i < cmds.length; i++)
					cmds[i] = commands[jumpTable[offset][0] + i - cmdBase];

				nested.enter(scene, cmds);
				nested.cmdBase = jumpTable[offset][0];
				pc = resumePc;
			}
			else
			{
				offset = evaluateCondition() ? 0 : 1;

				if (offset == 0)
				{
					Command[] cmds = new Command[jumpTable[0][1] -
										jumpTable[0][0] + 1];
					for (int i = 0; i < cmds.length; i++)
						cmds[i] = commands[jumpTable[0][0] + i - cmdBase];
					nested.enter(scene, cmds);
					nested.cmdBase = jumpTable[0][0];
					pc = resumePc;
				}
				else
				{
					// With no else block a false condition gives an idle child, so nothing nested
					// runs and the parent simply continues after the then block.
					nested.enter(scene, null);
					nested.cmdBase = cmdBase;
					pc = resumePc;
				}
			}

			waiting = false;

			return true;
		}

		jumpTable = new int[2][2];
		jumpTable[0][0] = ((Integer)commands[pc].args[2]).intValue();
		jumpTable[0][1] = ((Integer)commands[pc].args[3]).intValue();
		jumpTable[1][0] = ((Integer)commands[pc].args[4]).intValue();
		jumpTable[1][1] = ((Integer)commands[pc].args[5]).intValue();

		if (((Boolean)commands[pc].args[1]).booleanValue())
		{
			// With an else block execution resumes after the else block's end; without one it
			// resumes after the then block's end.
			resumePc = ((Integer)commands[pc].args[5]).intValue() - cmdBase;
		}
		else
		{
			resumePc = ((Integer)commands[pc].args[3]).intValue() - cmdBase;
		}

		waiting = true;

		return true;
	}


	/**
	 * Starts a loop: args[0] and args[1] are the absolute first and last indexes of the body,
	 * which the child runs repeatedly because its loopAtEnd is set. The parent's pc is left on the
	 * body's last index and false is returned, so pc is not incremented and the command at that
	 * index runs in the parent only after the child has ended.
	 */
	private boolean cmdLoop()
	{
		Command[] cmds = new Command[((Integer)commands[pc].args[1]).intValue() -
						   ((Integer)
							commands[pc].args[0]).intValue()+ 1];

		for (int i = 0; i < cmds.length; i++)
		{
			cmds[i] = commands[((Integer)
							   commands[pc].args[0]).intValue() + i -
				cmdBase];
		}

		nested.enter(scene, cmds);
		nested.cmdBase = ((Integer)commands[pc].args[0]).intValue();
		nested.loopAtEnd = true;
		pc = ((Integer)commands[pc].args[1]).intValue() - cmdBase;
		return false;
	}


	/**
	 * Ends the script only if it is itself a loop body; a break reached inside a branch runs in a
	 * deeper child whose loopAtEnd is false and just lets execution continue.
	 */
	private boolean cmdBreakLoop()
	{
		if (loopAtEnd)
		{
			endScript();
			return false;
		}

		return true;
	}


	/**
	 * Runs the shared event whose index is in args[0] in the child, starting at its first command
	 * with cmdBase 0 from reset; an empty slot does nothing. True is returned, so pc moves on, but
	 * the next pass runs the child before any further parent command.
	 */
	private boolean cmdCallEvent()
	{
		ScriptEvent event;

		if ((event = GameData.events[((Integer)commands[pc].args[0]).intValue()]) != null)
		{
			nested.enter(scene, event.commands);
		}

		return true;
	}


	private boolean cmdCloseMenu()
	{
		// Closes the menu that cmdSwitchScreen stored in the host.
		scene.menu.close();
		return true;
	}


	/**
	 * Requests a scene change to the map in args[0] at the entry in args[1]; the pending flag
	 * makes runScript stop on its next pass, so no later command runs until the flag is cleared.
	 * The screen is cast to FieldScreen, so this needs a field screen to be current.
	 */
	private boolean cmdChangeScene()
	{
		Screen.current.sceneChangePending = true;
		((FieldScreen)Screen.current).sceneChangeTarget = ((Integer)commands[pc].args[0]).intValue();
		Screen.current.sceneChangeEntry = ((Integer)commands[pc].args[1]).intValue();

		return true;
	}


	/**
	 * Marks an encounter as pending with its id and extra argument for the field screen; unlike a
	 * scene change it does not stop the script loop.
	 */
	private boolean cmdStartEncounter()
	{
		Screen.current.encounterPending = true;
		((FieldScreen)Screen.current).encounterId = ((Integer)commands[pc].args[0]).intValue();
		((FieldScreen)Screen.current).encounterArg = ((Integer)commands[pc].args[1]).intValue();

		return true;
	}


	private boolean cmdNop1()
	{
		((Byte)commands[pc].args[0]).byteValue();
		return true;
	}


	/**
	 * args[0] true starts an effect with the three following arguments; false clears effectActive
	 * and then stops and resets the shared effect.
	 */
	private boolean cmdSetEffect()
	{
		boolean start = ((Boolean)commands[pc].args[0]).booleanValue();

		if (start)
		{
			GameState.startEffect(((Integer)commands[pc].args[1]).intValue(),
				 ((Integer)commands[pc].args[2]).intValue(),
				 ((Integer)commands[pc].args[3]).intValue());
		}
		else
		{
			GameState.effectActive = false;
			GameState.effect.stop();
			GameState.effect.reset();
		}

		return true;
	}


	/**
	 * Replaces an object's sprite with a new Animation for the sprite definition in args[1] and
	 * copies that definition's frame size onto the object; loops on the new sequence is set to -1.
	 */
	private boolean cmdSetObjectSprite()
	{
		int which = ((Integer)commands[pc].args[0]).intValue();
		int spriteIndex = ((Integer)commands[pc].args[1]).intValue();
		GameObject obj = findObject(which);
		obj.sprite = new Animation(GameData.spriteDefs[spriteIndex]);
		obj.frameWidth = GameData.spriteDefs[spriteIndex].frameWidth;
		obj.frameHeight = GameData.spriteDefs[spriteIndex].frameHeight;
		obj.sprite.sequence.loops = -1;
		return true;
	}


	/**
	 * Marks the host as removed and ends its script in the same step; the host is cast to
	 * GameObject, so the command only suits scripts owned by a map object.
	 */
	private boolean cmdRemoveObject()
	{
		((GameObject)scene).removed = true;
		endScript();
		return true;
	}


	private boolean cmdSetSwitch()
	{
		GameState.switches[(((Integer)commands[pc].args[0]).intValue())] =
				((Boolean)(commands[pc].args[1])).booleanValue();
		return true;
	}


	/**
	 * Computes a value from the source in args[2] and applies it to the variable in args[0] with
	 * the operation in args[1]: 0 set, 1 add, 2 subtract, 3 multiply, 4 divide, 5 remainder. For
	 * example args 3, 1, 6, 1 adds the party size to variables[3]. An unknown source leaves the
	 * value at 0, an unknown operation leaves the variable unchanged, and dividing or taking a
	 * remainder by a 0 value throws ArithmeticException.
	 */
	private boolean cmdAssign()
	{
		int source = ((Integer)
					(commands[pc].args[2])).intValue();
		int value = 0;

		switch (source)
		{
			case 0:
			{
				// Sources 0 and 1 both take args[3] as the value without any lookup.
				value = ((Integer)commands[pc].args[3]).intValue();
				break;
			}

			case 1:
			{
				value = ((Integer)commands[pc].args[3]).intValue();
				break;
			}

			case 2:
			{
				// Source 2 passes args[3] and args[4] as the two bounds to MathUtil.random.
				value = MathUtil.random(((Integer)commands[pc].args[3]).intValue(), ((Integer)commands[pc].args[4]).intValue());
				break;
			}

			case 3:
			{
				int num = ((Integer)commands[pc].args[3]).intValue();
				// Source 3 reads an item count from the same inventory that switches[0] selects in
				// cmdAddItem and in the item condition.
				value = GameState.switches[0] ? GameState.altItems[num] : GameState.items[num];
				break;
			}

			case 4:
			{
				int index = ((Integer)commands[pc].args[3]).intValue();
				int operation = ((Integer)commands[pc].args[4]).intValue();
				int num = ((Integer)commands[pc].args[5]).intValue();

				// For member values, operation 0 reads level when num is 0 and experience
				// otherwise, 1 reads base stat num, and 2 reads stat num from totalStats.
				switch (operation)
				{
					case 0:
					{
						if (num == 0)
						{
							value = GameState.members[index].level;
						}
						else
						{
							value = GameState.members[index].experience;
						}
						break;
					}

					case 1:
					{
						value = GameState.members[index].stats[num];
						break;
					}

					case 2:
					{
						value = (GameState.members[index].totalStats())[num];
						break;
					}
				}

				break;
			}

			case 5:
			{
				int index = ((Integer)commands[pc].args[3]).intValue();
				int attr = ((Integer)commands[pc].args[4]).intValue();

				if (attr == 0)
				{
					// Attribute 0 is the object's tileX, 1 its tileY and 2 its facing; other
					// values leave the result at 0.
					value = findObject(index).tileX;
				}

				if (attr == 1)
				{
					value = findObject(index).tileY;
				}

				if (attr == 2)
				{
					value = findObject(index).direction;
				}

				break;
			}

			case 6:
			{
				int attr = ((Integer)commands[pc].args[3]).intValue();

				if (attr == 0)
				{
					value = GameState.mapId;
				}

				if (attr == 1)
				{
					// Party size counts the set partyMembers flags, so members who are not in the
					// party are not counted.
					int count = 0;

					for (int i = 0; i < GameState.partyMembers.length; i++)
					{
						if (GameState.partyMembers[i])
						{
							count++;
						}
					}

					value = count;
				}

				if (attr == 2)
				{
					value = GameState.gold;
				}

				break;
			}
		}

		int operation = ((Integer)(commands[pc].args[1])).intValue();

		switch (operation)
		{
			case 0:
			{
				GameState.variables[((Integer)commands[pc].args[0]).intValue()] = value;
				break;
			}

			case 1:
			{
				GameState.variables[((Integer)commands[pc].args[0]).intValue()] += value;
				break;
			}

			case 2:
			{
				GameState.variables[((Integer)commands[pc].args[0]).intValue()] -= value;
				break;
			}

			case 3:
			{
				GameState.variables[((Integer)commands[pc].args[0]).intValue()] *= value;
				break;
			}

			case 4:
			{
				GameState.variables[((Integer)commands[pc].args[0]).intValue()] /= value;
				break;
			}

			case 5:
			{
				GameState.variables[((Integer)commands[pc].args[0]).intValue()] %= value;
				break;
			}
		}

		return true;
	}


	private boolean cmdAddGold()
	{
		boolean add = ((Boolean)(commands[pc].args[0])).booleanValue();
		boolean imm = ((Boolean)(commands[pc].args[1])).booleanValue();

		int amount = ((Integer)(commands[pc].args[2])).intValue();
		// add true adds and false subtracts. imm true uses a literal, false a variable index.
		// Example: false, false, 5 gives gold -= variables[5]. Nothing bounds gold, so it can go
		// negative.
		amount = add ?
				 (imm ? amount : GameState.variables[amount]) :
				 (imm ? -amount : -GameState.variables[amount]);
		GameState.gold += amount;
		return true;
	}


	/**
	 * Adds to or subtracts from the count of item args[0], with the same add and imm flags as
	 * cmdAddGold; the notice is shown on every add, before the count changes, including an add of
	 * zero. switches[0] decides whether altItems or items is updated, and counts can go negative.
	 */
	private boolean cmdAddItem()
	{
		int which = ((Integer)(commands[pc].args[0])).intValue();
		boolean add = ((Boolean)(commands[pc].args[1])).booleanValue();
		boolean imm = ((Boolean)(commands[pc].args[2])).booleanValue();
		int amount = ((Integer)(commands[pc].args[3])).intValue();

		if (add)
		{
			ScreenManager.show(new ItemNotice(ScreenManager.overlay, which));
		}

		if (GameState.switches[0])
		{
			GameState.altItems[which] += add ?
							 (imm ? amount : GameState.variables[amount]) :
							 (imm ? -amount : -GameState.variables[amount]);
		}
		else
		{
			GameState.items[which] += add ?
							 (imm ? amount : GameState.variables[amount]) :
							 (imm ? -amount : -GameState.variables[amount]);
		}

		return true;
	}


	/**
	 * Same signed add as cmdAddItem but on keyItems, with no notice and no inventory switch.
	 */
	private boolean cmdAddKeyItem()
	{
		int which = ((Integer)(commands[pc].args[0])).intValue();
		boolean add = ((Boolean)(commands[pc].args[1])).booleanValue();
		boolean imm = ((Boolean)(commands[pc].args[2])).booleanValue();
		int amount = ((Integer)(commands[pc].args[3])).intValue();

		GameState.keyItems[which] += add ?
					  (imm ? amount : GameState.variables[amount]) :
					  (imm ? -amount : -GameState.variables[amount]);
		return true;
	}


	/**
	 * Sets whether member args[0] is in the party; args[2] also calls restore on that member,
	 * whether or not it is now in the party.
	 */
	private boolean cmdSetPartyMember()
	{
		int which = ((Integer)(commands[pc].args[0])).intValue();
		boolean inParty = ((Boolean)(commands[pc].args[1])).booleanValue();
		boolean restore = ((Boolean)(commands[pc].args[2])).booleanValue();

		GameState.partyMembers[which] = inParty;

		if (restore)
		{
			GameState.members[which].restore();
		}

		return true;
	}


	/**
	 * Changes base stat args[1] by a literal or by a variable (args[3] false uses
	 * variables[args[4]]). A negative target applies the change to every member whose partyMembers
	 * flag is set, relying on members and partyMembers sharing indexes; for example -1, 2, true,
	 * false, 7 adds variables[7] to stats[2] of each party member.
	 */
	private boolean cmdAddStat()
	{
		int which = ((Integer)(commands[pc].args[0])).intValue();
		int attr = ((Integer)(commands[pc].args[1])).intValue();
		boolean add = ((Boolean)(commands[pc].args[2])).booleanValue();
		boolean imm = ((Boolean)(commands[pc].args[3])).booleanValue();

		int amount = ((Integer)(commands[pc].args[4])).intValue();

		if (which < 0)
		{
			for (int i = 0; i < GameState.partyMembers.length; i++)
			{
				if (GameState.partyMembers[i])
				{
					if (add)
					{
						if (imm)
						{
							GameState.members[i].stats[attr] += amount;
						}
						else
						{
							GameState.members[i].stats[attr] += GameState.variables[amount];
						}
					}
					else
					{
						if (imm)
						{
							GameState.members[i].stats[attr] -= amount;
						}
						else
						{
							GameState.members[i].stats[attr] -= GameState.variables[amount];
						}
					}
				}
			}
		}
		else
		{
			if (add)
			{
				if (imm)
				{
					GameState.members[which].stats[attr] += amount;
				}
				else
				{
					GameState.members[which].stats[attr] += GameState.variables[amount];
				}
			}
			else
			{
				if (imm)
				{
					GameState.members[which].stats[attr] -= amount;
				}
				else
				{
					GameState.members[which].stats[attr] -= GameState.variables[amount];
				}
			}
		}

		return true;
	}


	/**
	 * Sets or clears state args[1] on one member, or on every party member when args[0] is
	 * negative.
	 */
	private boolean cmdSetState()
	{
		int index = ((Integer)(commands[pc].args[0])).intValue();

		if (index < 0)
		{
			for (int i = 0; i < GameState.partyMembers.length; i++)
			{
				if (GameState.partyMembers[i])
				{
					int id = ((Integer)(commands[pc].args[1])).intValue();
					boolean set = ((Boolean)(commands[pc].args[2])).booleanValue();
					GameState.members[i].states[id] = set;
				}
			}
		}
		else
		{
			{
				int id = ((Integer)(commands[pc].args[1])).intValue();
				boolean set = ((Boolean)(commands[pc].args[2])).booleanValue();
				GameState.members[index].states[id] = set;
			}
		}

		return true;
	}


	/**
	 * Changes experience only; level, stats and skills are not recalculated here, and the total
	 * may go negative.
	 */
	private boolean cmdAddExperience()
	{
		int which = ((Integer)(commands[pc].args[0])).intValue();

		if (which < 0)
		{
			for (int i = 0; i < GameState.partyMembers.length; i++)
			{
				if (GameState.partyMembers[i])
				{
					boolean add = ((Boolean)(commands[pc].args[1])).booleanValue();
					boolean imm = ((Boolean)(commands[pc].args[2])).booleanValue();
					int amount = ((Integer)(commands[pc].args[3])).intValue();
					GameState.members[i].experience += add ? (imm ? amount : GameState.variables[amount]) :
												   (imm ? -amount : -GameState.variables[amount]);
				}
			}
		}
		else
		{
			{
				boolean add = ((Boolean)(commands[pc].args[1])).booleanValue();
				boolean imm = ((Boolean)(commands[pc].args[2])).booleanValue();
				int amount = ((Integer)(commands[pc].args[3])).intValue();
				GameState.members[which].experience += add ? (imm ? amount : GameState.variables[amount]) :
											(imm ? -amount : -GameState.variables[amount]);
			}
		}

		return true;
	}


	/**
	 * Changes level with the usual add and imm flags, then rebuilds the member from the character
	 * tables: a level above maxLevel is clamped, every stat is read from statTable at column level
	 * - 1, experience becomes expTable[level - 1], and on an increase every skill whose required
	 * level is at most the new level is learned once. For example level 4 plus 2 with maxLevel 5
	 * ends at 5, with stats from column 4 and experience expTable[4].
	 */
	private boolean cmdAddLevel()
	{
		int which = ((Integer)(commands[pc].args[0])).intValue();

		if (which < 0)
		{
			for (int i = 0; i < GameState.partyMembers.length; i++)
			{
				if (GameState.partyMembers[i])
				{
					boolean add = ((Boolean)(commands[pc].
											args[1])).booleanValue();
					boolean imm = ((Boolean)(commands[pc].
										  args[2])).booleanValue();
					int amount = ((Integer)(commands[pc].
										 args[3])).intValue();

					GameState.members[i].level += add ? (imm ? amount :
											 GameState.variables[amount]) :
								   (imm ? -amount :
									-GameState.variables[amount]);

					// members and GameData.characters share indexes. Above maxLevel the level is
					// clamped, then takes that level's stats, experience and skills.
					if (GameState.members[i].level > GameData.characters[i].maxLevel)
					{
						GameState.members[i].level = GameData.characters[i].maxLevel;
					}

					for (int j = 0; j < GameState.members[i].stats.length; j++)
					{
						GameState.members[i].stats[j] =
								GameData.characters[i].statTable[j][GameState.members[i].level - 1];
						// recalculate runs after each stat is assigned, so the last call sees
						// every stat from the new level.
						GameState.members[i].recalculate();
					}

					if (GameState.members[i].level > 0)
						GameState.members[i].experience = GameData.characters[i].expTable
								   [GameState.members[i].level - 1];
					else
						GameState.members[i].experience = 0;

					// Skills are only added on an increase; lowering the level keeps skills the
					// member already knows.
					if (add)
					{
						int[] skillLevels = GameData.characters[i].skillLevels;

						for (int j = 0; j < skillLevels.length; j++)
						{
							if (skillLevels[j] <= GameState.members[i].level)
							{
								addUnique
								(GameState.members[i],
								 GameData.characters[i].skillIds[j]);
							}
						}
					}
				}
			}
		}
		else
		{
			{
				boolean add = ((Boolean)(commands[pc].args[1])).booleanValue();
				boolean imm = ((Boolean)(commands[pc].args[2])).booleanValue();
				int amount = ((Integer)(commands[pc].args[3])).intValue();

				GameState.members[which].level += add ? (imm ? amount : GameState.variables[amount]) :
									   (imm ? -amount : -GameState.variables[amount]);

				if (GameState.members[which].level > GameData.characters[which].maxLevel)
				{
					GameState.members[which].level = GameData.characters[which].maxLevel;
				}

				for (int i = 0; i < GameState.members[which].stats.length; i++)
				{
					GameState.members[which].stats[i] =
							GameData.characters[which].statTable[i][GameState.members[which].level -
																			  1];
					GameState.members[which].recalculate();
				}

				if (GameState.members[which].level > 0)
					GameState.members[which].experience = GameData.characters[which].expTable
							   [GameState.members[which].level - 1];
				else
					GameState.members[which].experience = 0;

				if (add)
				{
					int[] skillLevels = GameData.characters[which].skillLevels;

					for (int i = 0; i < skillLevels.length; i++)
					{
						if (skillLevels[i] <= GameState.members[which].level)
						{
							addUnique(GameState.members[which], GameData.characters[which].skillIds[i]);
						}
					}
				}
			}
		}

		return true;
	}


	/**
	 * Adds the skill id to the member's list only if no entry already equals it, so repeated
	 * level-ups never duplicate a skill.
	 */
	private static void addUnique(Member member, int value)
	{
		// found is true when the value is already present; the value is added only if it was not
		// found.
		boolean found = false;
		for (int i = 0; i < member.skills.size; i++)
		{
			if ((((Integer)(member.skills.get((i)))).intValue()) == value)
			{
				found = true;
			}
		}

		if (!found)
		{
			// The list holds boxed Integers, which is why every lookup in this class unboxes
			// entries with intValue before comparing.
			member.skills.add(new Integer(value));
		}
	}


	private boolean cmdAddBonus()
	{
		int which = ((Integer)(commands[pc].args[0])).intValue();

		if (which < 0)
		{
			for (int i = 0; i < GameState.partyMembers.length; i++)
			{
				if (GameState.partyMembers[i])
				{
					int bonus = ((Integer)(commands[pc].args[1])).intValue();
					boolean add = ((Boolean)(commands[pc].args[2])).booleanValue();
					boolean imm = ((Boolean)(commands[pc].args[3])).booleanValue();
					int amount = ((Integer)(commands[pc].args[4])).intValue();
					GameState.members[i].bonuses[bonus] += add ? (imm ? amount : GameState.variables[amount]) :
											(imm ? -amount : -GameState.variables[amount]);
				}
			}
		}
		else
		{
			{
				int bonus = ((Integer)(commands[pc].args[1])).intValue();
				boolean add = ((Boolean)(commands[pc].args[2])).booleanValue();
				boolean imm = ((Boolean)(commands[pc].args[3])).booleanValue();
				int amount = ((Integer)(commands[pc].args[4])).intValue();
				GameState.members[which].bonuses[bonus] += add ? (imm ? amount : GameState.variables[amount]) :
											 (imm ? -amount : -GameState.variables[amount]);
			}
		}

		return true;
	}


	/**
	 * args[2] true adds skill args[1] unless the member already has it, storing the argument's own
	 * boxed object; false hands the same boxed value to ObjectList.remove.
	 */
	private boolean cmdSetSkill()
	{
		int which = ((Integer)(commands[pc].args[0])).intValue();

		boolean add = ((Boolean)(commands[pc].args[2])).booleanValue();
		int value = ((Integer)(commands[pc].args[1])).intValue();
		boolean found = false;

		if (add)
		{
			for (int i = 0; i < GameState.members[which].skills.size; i++)
			{
				if ((((Integer)(GameState.members[which].skills.get((i)))).intValue()) == value)
				{
					found = true;
				}
			}

			if (!found)
			{
				GameState.members[which].skills.add(commands[pc].args[1]);
			}
		}
		else
		{
			GameState.members[which].skills.remove(commands[pc].args[1]);
		}

		return true;
	}


	private boolean cmdSetEquipment()
	{
		int which = ((Integer)(commands[pc].args[0])).intValue();
		int slot = ((Integer)(commands[pc].args[1])).intValue();
		int value = ((Integer)(commands[pc].args[2])).intValue();
		// Writes the item id straight into the slot with no check on what the slot held before.
		GameState.members[which].equipment[slot] = value;
		return true;
	}


	private boolean cmdSetName()
	{
		int which = ((Integer)(commands[pc].args[0])).intValue();
		GameState.members[which].name = (String)(commands[pc].args[1]);
		return true;
	}


	private boolean cmdNop2()
	{
		((Integer)(commands[pc].args[0])).intValue();
		((Integer)(commands[pc].args[1])).intValue();
		return true;
	}


	/**
	 * Stores a new figure index for member args[0]; a non-negative index also rebuilds the
	 * player's on-map figure, whichever member was changed. The frame is action << 2 | direction,
	 * so each action has four direction frames: action 1 facing 3 gives frame 7.
	 */
	private boolean cmdSetFigure()
	{
		int which = ((Integer)(commands[pc].args[0])).intValue();
		GameState.members[which].figureIndex = ((Integer)(commands[pc].args[1])).intValue();

		if (GameState.members[which].figureIndex >= 0)
		{
			GameState.player.figure = new Animation(GameData.figures[GameState.members[which].figureIndex]);
			GameState.player.figure.setFrame((GameState.player.action << 2) | GameState.player.direction);
			GameState.player.figure.setPosition(GameState.player.pixelX, GameState.player.pixelY);
		}

		return true;
	}


	/**
	 * -1 recalculates every party member; any other value recalculates just that member.
	 */
	private boolean cmdRecalculate()
	{
		int which = ((Integer)(commands[pc].args[0])).intValue();

		if (which == -1)
		{
			for (int i = 0; i < GameState.partyMembers.length; i++)
				if (GameState.partyMembers[i])
				{
					GameState.members[i].recalculate();
				}
		}
		else
		{
			GameState.members[which].recalculate();
		}

		return true;
	}


	/**
	 * Sets the transfer target from literals or, when args[0] is false, from the variables those
	 * arguments index; a negative direction keeps the player's current facing. A current mapId of
	 * 64 is replaced by -1 first. False is returned and waiting is not set, so pc stays on this
	 * command.
	 */
	private boolean cmdTransfer()
	{
		boolean literal = ((Boolean)commands[pc].args[0]).booleanValue();
		int map = ((Integer)commands[pc].args[1]).intValue();
		int x = ((Integer)commands[pc].args[2]).intValue();
		int y = ((Integer)commands[pc].args[3]).intValue();
		byte dir = ((Byte)commands[pc].args[4]).byteValue();

		if (GameState.mapId == 64)
			GameState.mapId = -1;

		GameState.targetMap = literal ? map : GameState.variables[map];
		GameState.targetX = literal ? x : GameState.variables[x];
		GameState.targetY = literal ? y : GameState.variables[y];
		GameState.targetDirection = (dir < 0 ? GameState.player.direction : dir);
		return false;
	}


	/**
	 * Moves object args[0]: type 0 to a literal tile, type 1 to the tile held in two variables,
	 * type 2 by swapping places with object args[2]. A negative direction keeps the object's
	 * facing.
	 */
	private boolean cmdMoveObject()
	{
		int which = ((Integer)(commands[pc].args[0])).intValue();
		int type = ((Integer)(commands[pc].args[1])).intValue();
		int otherX, otherY;

		switch (type)
		{
			case 0:
			case 1:
			{
				int u = ((Integer)(commands[pc].args[2])).intValue();
				int v = ((Integer)(commands[pc].args[3])).intValue();
				byte dir = ((Byte)(commands[pc].args[4])).byteValue();
				findObject(which).moveTo(type == 0 ? u : GameState.variables[u], type == 0 ? v : GameState.variables[v]);
				findObject(which).direction = (dir < 0 ? findObject(which).direction : dir);
				return true;
			}

			case 2:
			{
				int other = ((Integer)(commands[pc].args[2])).intValue();
				byte dir = ((Byte)(commands[pc].args[3])).byteValue();
				// other's position is saved first because moveTo overwrites it; the two objects
				// swap places. Type 0 uses literals, 1 variables, and other types do nothing.
				otherX = findObject(other).tileX;
				otherY = findObject(other).tileY;
				findObject(other).moveTo(findObject(which).tileX, findObject(which).tileY);
				findObject(which).moveTo(otherX, otherY);
				findObject(which).direction = (dir < 0 ? findObject(which).direction : dir);
				return true;
			}
		}

		return true;
	}


	/**
	 * Either makes the camera follow an object (args[0] true) or scrolls to a tile. A scroll
	 * targets the tile centre, for example tile x 3 with 16-pixel tiles gives 3 * 16 + 8 = 56, and
	 * then holds pc until the scroll ends.
	 */
	private boolean cmdMoveCamera()
	{
		// step runs only after shouldPause sees cameraMoving false, so this second pass clears
		// waitingCamera and advances.
		if (waitingCamera)
		{
			if (GameState.cameraMoving)
			{
				return false;
			}
			else
			{
				waitingCamera = false;
				return true;
			}
		}

		boolean follow = ((Boolean)commands[pc].args[0]).booleanValue();

		if (follow)
		{
			int target = ((Integer)commands[pc].args[1]).intValue();
			((MapScreen)Screen.current).cameraTarget = findObject(target);

			return true;
		}

		int x = ((Integer)commands[pc].args[1]).intValue();
		int y = ((Integer)commands[pc].args[2]).intValue();
		int dir = ((Integer)commands[pc].args[3]).intValue();
		((MapScreen)Screen.current).scrollTo((x * TileMap.tileWidth + TileMap.tileWidth / 2), (y * TileMap.tileHeight + TileMap.tileHeight / 2), dir);
		// Setting cameraMoving makes shouldPause stop runScript until the screen clears it;
		// waitingCamera marks that the next visit to this command is the finishing pass, and
		// returning false keeps pc here.
		GameState.cameraMoving = true;
		waitingCamera = true;
		return false;
	}


	/**
	 * Copies the absolute range args[3]..args[4] into an ObjectScript with the moving and disabled
	 * flags and starts it on object args[0] with this host. The parent does not run that range
	 * itself: pc jumps to its last index and the following increment moves past it, and the parent
	 * continues without waiting for the object.
	 */
	private boolean cmdStartObjectScript()
	{
		ObjectScript objectScript = new ObjectScript();
		int objectId = ((Integer)commands[pc].args[0]).intValue();
		boolean moving = ((Boolean)commands[pc].args[1]).booleanValue();
		boolean disabled = ((Boolean)commands[pc].args[2]).booleanValue();
		int first = ((Integer)commands[pc].args[3]).intValue();
		int last = ((Integer)commands[pc].args[4]).intValue();

		Command[] cmds = new Command[last -
						   first + 1];

		for (int i = 0; i < cmds.length; i++)
		{
			cmds[i] = commands[first + i - cmdBase];
		}

		objectScript.moving = moving;
		objectScript.disabled = disabled;
		objectScript.commands = cmds;
		findObject(objectId).startScript(objectScript, scene);
		pc = last - cmdBase;
		return true;
	}


	/**
	 * runScript then stops at shouldPause on its next pass and stays stopped while scriptSuspended
	 * is true; nothing in this class clears it.
	 */
	private boolean cmdWaitForObjectScript()
	{
		scene.scriptSuspended = true;
		return true;
	}


	/**
	 * Opcode 38 always returns false, so a script reaching it stays on that command.
	 */
	private static boolean cmdUnused()
	{
		return false;
	}


	/**
	 * Screen index 4 opens the status screen over the current one; any other index opens a
	 * MenuScreen for that index and stores it in the host so cmdCloseMenu can close it.
	 */
	private boolean cmdSwitchScreen()
	{
		int screenIndex = ((Integer)commands[pc].args[0]).intValue();

		if (screenIndex == 4)
		{
			ScreenManager.show(new StatusScreen(ScreenManager.current()));
		}
		else
		{
			ScreenManager.show(scene.menu = new MenuScreen(screenIndex,
						 ScreenManager.current()));
		}

		return true;
	}


	private static boolean cmdTrue()
	{
		return true;
	}


	/**
	 * The credits screen is wrapped in a FadeScreen and shown over the current screen; the script
	 * advances immediately.
	 */
	private static boolean cmdShowCredits()
	{
		ScreenManager.show(new FadeScreen(new CreditsScreen(ScreenManager.current())));
		return true;
	}


	private static boolean cmdQuit()
	{
		GameMIDlet.quitApp();

		return true;
	}


	/**
	 * Shows the ending behind a fade and returns false, so pc stays on this command.
	 */
	private static boolean cmdShowEnding()
	{
		ScreenManager.show(new FadeScreen(new EndingScreen()));
		return false;
	}


	/**
	 * viewMode 0 plays sequence args[1] on the figure of object args[0] with args[2] loops, unless
	 * that sequence is already current, so repeating the command does not restart it. viewMode 1
	 * only acts when args[0] is 0 and then drives the stage screen's backdrop; other modes do
	 * nothing.
	 */
	private boolean cmdPlayAnimation()
	{
		int target;

		switch (GameState.viewMode)
		{
			case 0:
			{
				int which = (((Integer)commands[pc].args[0]).intValue());

				if (findObject(which).figure.sequence.current == ((Integer)commands[pc].args[1]).intValue())
					break;

				findObject(which).figure.sequence.start((((Integer)commands[pc].args[1]).intValue()));
				findObject(which).figure.sequence.loops = ((Integer)commands[pc].args[2]).intValue();
				break;
			}

			case 1:
			{
				target = (((Integer)commands[pc].args[0]).intValue());

				if (target == 0)
				{
					((StageScreen)Screen.current).backdrop.sequence.start((((Integer)commands[pc].args[1]).intValue()));
					((StageScreen)Screen.current).backdrop.sequence.loops = ((Integer)commands[pc].args[2]).intValue();
				}
				break;
			}
		}

		return true;
	}


	/**
	 * Only arms a delay when none is counting, so stepping the command again while a delay runs
	 * does not restart it; the counting itself is done by runScript.
	 */
	private boolean cmdDelay()
	{
		if (delay <= 0)
		{
			delay = ((Integer)commands[pc].args[0]).intValue();
		}

		return true;
	}


	/**
	 * Two-pass branch on save state: args[0] selects the slot, args[6..7] and args[8..9] are the
	 * two blocks, and resumePc is the end of the second block. Slots 0 and 1 choose the first
	 * block; slots 2 and 3 choose the second only when store 3 or store 4 respectively is unlocked
	 * and holds no save. Both passes return false, so the second pass runs on the next runScript
	 * call and reads menuChoice then.
	 */
	private boolean cmdBranchOnSave()
	{
		// Writes a trace line to standard output on every pass.
		System.out.println("cmd 46 ---------");

		if (waiting)
		{
			// The block chosen is whatever menuChoice holds when the second pass runs.
			int offset = GameState.menuChoice;

			System.out.println("offset " + offset);

			Command[] cmds = new Command[jumpTable[offset][1] - jumpTable[offset][0] + 1];

			for (int i = 0; i < cmds.length; i++)
			{
				cmds[i] = commands[jumpTable[offset][0] + i - cmdBase];
			}

			nested.enter(scene, cmds);
			nested.cmdBase = jumpTable[offset][0];
			pc = resumePc;
			waiting = false;
		}
		else
		{
			SaveSlot slot = new SaveSlot();

			slot.index = ((Integer)commands[pc].args[0]).intValue();
			commands[pc].args[1].toString();
			commands[pc].args[2].toString();
			commands[pc].args[3].toString();

			jumpTable = new int[2][2];
			jumpTable[0][0] = ((Integer)commands[pc].args[6]).intValue();
			jumpTable[0][1] = ((Integer)commands[pc].args[7]).intValue();
			jumpTable[1][0] = ((Integer)commands[pc].args[8]).intValue();
			jumpTable[1][1] = ((Integer)commands[pc].args[9]).intValue();
			resumePc = ((Integer)commands[pc].args[9]).intValue() - cmdBase;
			// waiting holds pc so the same command runs its second pass on the next call.
			waiting = true;

			switch (slot.index)
			{
				case 0:
				{
					GameState.menuChoice = 0;
					break;
				}

				case 1:
				{
					GameState.menuChoice = 0;
					break;
				}

				case 2:
				{
					if (!SaveStore.isLocked((byte)3))
					{
						GameState.menuChoice = SaveStore.exists((byte)3) ? 0 : 1;
					}
					else
					{
						GameState.menuChoice = 0;
					}
					break;
				}

				case 3:
				{
					if (!SaveStore.isLocked((byte)4))
					{
						GameState.menuChoice = SaveStore.exists((byte)4) ? 0 : 1;
					}
					else
					{
						GameState.menuChoice = 0;
					}
					break;
				}
			}
		}

		return false;
	}


	/**
	 * Sets object args[0] visible or hidden. Showing it with a different sprite index stores the
	 * index and reloads the object; showing it with the same index only puts it on its layer if it
	 * was hidden before, so showing an already visible object with an unchanged index does
	 * nothing.
	 */
	private boolean cmdSetVisible()
	{
		int which = ((Integer)commands[pc].args[0]).intValue();
		boolean visible = ((Boolean)commands[pc].args[1]).booleanValue();
		int index = ((Integer)commands[pc].args[2]).intValue();
		boolean shown = findObject(which).visible;
		findObject(which).visible = visible;

		if (findObject(which).visible)
		{
			if (findObject(which).spriteIndex != index)
			{
				findObject(which).spriteIndex = index;
				findObject(which).reload();
			}
			else if (!shown)
			{
				findObject(which).putOnLayer();
			}
		}
		else
		{
			// A hidden object is removed from the layer it is on; showing it again puts it back,
			// and reloads only when the sprite index changes.
			if (findObject(which).onUpperLayer)
			{
				GameState.upperLayer.remove(findObject(which));
			}
			else
			{
				GameState.lowerLayer.remove(findObject(which));
			}
		}

		return true;
	}


	/**
	 * Stores the menu index both on the player object and in the save data, so the two stay equal.
	 */
	private boolean cmdSetMenuIndex()
	{
		findObject(-2).menuIndex = ((Integer)commands[pc].args[0]).intValue();
		GameData.saveData.menuIndex = ((Integer)commands[pc].args[0]).intValue();
		return true;
	}


	/**
	 * Arguments are x, y pairs followed by one Byte flag. A flag of 0 writes 1 into blocked for
	 * each pair and any other flag writes 0; for example 4, 7, 5, 7, (byte)0 writes 1 at
	 * blocked[7][4] and blocked[7][5]. Nothing is written when the current screen is not a
	 * MapScreen.
	 */
	private boolean cmdSetBlocked()
	{
		int coordCount = commands[pc].args.length - 1;
		byte passable = ((Byte)commands[pc].args[coordCount]).byteValue();

		for (int i = 0; i < coordCount; i++)
		{
			int x = ((Integer)commands[pc].args[i]).intValue();
			// i is advanced inside the body as well as by the loop, so each iteration consumes one
			// x and one y.
			i++;
			int y = ((Integer)commands[pc].args[i]).intValue();

			if (Screen.current instanceof MapScreen)
			{
				((MapScreen)Screen.current).blocked[y][x] = (byte)(passable == 0 ? 1 : 0);
			}
		}

		return true;
	}


	/**
	 * Like cmdShowMessage but guarded by speechOpen instead of dialogOpen, and the box takes a
	 * style (args[8]), a flutter value (args[9]) and the object found for args[7]; the text is
	 * args[10] and input is not cleared.
	 */
	private boolean cmdShowSpeech()
	{
		if (GameState.speechOpen)
			return false;
		GameState.speechOpen = true;

		if (((Boolean)commands[pc].args[0]).booleanValue())
		{
			if (((Boolean)commands[pc].args[1]).booleanValue())
			{
				TextBox.speakerName = (String)commands[pc].args[2];
			}
			else
			{
				TextBox.speakerName = GameData.characters[((Integer)commands[pc].args[3]).intValue()].name;
			}
		}

		if (((Boolean)commands[pc].args[4]).booleanValue())
		{
			TextBox.portrait = ImageLoader.load(3, ((Integer)commands[pc].args[5]).intValue());
		}

		TextBox.portraitSide = ((Byte)commands[pc].args[6]).byteValue();
		byte style = ((Byte)commands[pc].args[8]).byteValue();
		byte flutter = ((Byte)commands[pc].args[9]).byteValue();
		String text = (String)commands[pc].args[10];
		GameState.dialog = new TextBox(text, style, flutter,
					   findObject(((Integer)commands[pc].args[7]).intValue()));

		return true;
	}


	/**
	 * Like cmdShowMessage but with the text in args[10]. manualClose is set to the inverse of
	 * args[7]; when args[7] is false, closeDelay and closeTimer both start at args[8] and
	 * autoClose takes args[9], otherwise those two arguments are ignored.
	 */
	private boolean cmdShowTimedMessage()
	{
		if (GameState.dialogOpen)
			return false;
		GameState.dialogOpen = true;

		if (((Boolean)commands[pc].args[0]).booleanValue())
		{
			if (((Boolean)commands[pc].args[1]).booleanValue())
			{
				TextBox.speakerName = (String)commands[pc].args[2];
			}
			else
			{
				TextBox.speakerName = GameData.characters[((Integer)commands[pc].args[3]).intValue()].name;
			}
		}

		if (((Boolean)commands[pc].args[4]).booleanValue())
		{
			TextBox.portrait = ImageLoader.load(3, ((Integer)commands[pc].args[5]).intValue());
		}

		TextBox.portraitSide = ((Byte)commands[pc].args[6]).byteValue();
		String text = (String)commands[pc].args[10];
		GameState.dialog = new TextBox(text);
		boolean untimed = ((Boolean)commands[pc].args[7]).booleanValue();
		GameState.dialog.manualClose = !untimed;

		if (!untimed)
		{
			GameState.dialog.closeDelay = ((Integer)commands[pc].args[8]).intValue();
			GameState.dialog.closeTimer = GameState.dialog.closeDelay;
			GameState.autoClose = ((Boolean)commands[pc].args[9]).booleanValue();
		}

		return true;
	}


	/**
	 * Opcode 100 does nothing and lets pc advance.
	 */
	private static boolean cmdNoOp()
	{
		return true;
	}


	/**
	 * RC4 key schedule: fills the box with 0 to 255 and swaps entries by the running sum. Java
	 * bytes are signed, but masking with 0xFF makes the sum match unsigned arithmetic: a box value
	 * stored as (byte)200 reads as -56, and (j - 56) & 0xFF equals (j + 200) & 0xFF. A zero-length
	 * key throws ArithmeticException from the remainder.
	 */
	private void rc4Init(byte[] key)
	{
		for (int i = 0; i < 256; i++)
			rc4Box[i] = (byte)i;

		for (int i = 0, j = 0; i < 256; i++)
		{
			j = (j + rc4Box[i] + key[i % key.length]) & 0xFF;
			byte t = rc4Box[i];
			rc4Box[i] = rc4Box[j];
			rc4Box[j] = t;
		}

		rcI = 0;
		rcJ = 0;
	}


	/**
	 * Walks the bytes from last to first, multiplying by 147 and XOR-ing in each byte as a signed
	 * value, starting from 147. For "A" the result is 147 * 147 ^ 65 = 21609 ^ 65 = 21544. The
	 * bytes come from getBytes with the platform's default encoding.
	 */
	private static final int hashString(String v)
	{
		byte[] bytes = v.getBytes();
		int hash = 0x93;

		try
		{
			for (int i = bytes.length; i > 0; )
			{
				i--;
				hash = hash * 147 ^ bytes[(i)];
			}
		}
		catch (Exception localException1) {}

		return hash;
	}


	/**
	 * Returns 0 until the splash has finished, and the system clock in milliseconds after that.
	 */
	public static long now()
	{
		if (started < 1)
		{
			return 0L;
		}

		return System.currentTimeMillis();
	}


	/**
	 * Returns null until the splash has finished. With a class the path is resolved by that class;
	 * without one a missing leading slash is added, so "data.bin" becomes "/data.bin", and the
	 * lookup goes through the String class.
	 */
	public static InputStream openResource(Class classContext, String filepath)
	{
		if (started < 1)
			return null;

		if (classContext != null)
		{
			return classContext.getResourceAsStream(filepath);
		}

		if (!filepath.startsWith("/"))
			filepath = "/" + filepath;

		return "".getClass().getResourceAsStream(filepath);
	}


	/**
	 * Subtracts 1 from each character and XORs it with its position, starting at 0; for example
	 * 'b' (98) at position 2 becomes 97 ^ 2 = 99, which is 'c'. The result has the same length as
	 * the input.
	 */
	private String decodeText(String v)
	{
		char[] temp = new char[v.length()];
		v.getChars(0, v.length(), temp, 0);
		char curr = 0;

		for (int i = 0; i < temp.length; i++) temp[i] = (char)((temp[i] - 1) ^ curr++);

		return new String(temp);
	}


	/**
	 * Produces len bytes of RC4 keystream and XORs them into dest; the indexes are saved back so a
	 * later call continues the same stream. The signed sums are masked with 0xFF the same way as
	 * in rc4Init.
	 */
	private void rc4Crypt(byte[] src, int srcoff,
								byte[] dest, int destoff, int len)
	{
		int i = rcI, j = rcJ;

		for (int k = 0; k < len; k++)
		{
			i = (i + 1) & 0xFF;
			j = (j + rc4Box[i]) & 0xFF;
			byte t = rc4Box[i];
			rc4Box[i] = rc4Box[j];
			rc4Box[j] = t;
			dest[(destoff + k)] = (byte)(src[(srcoff + k)] ^ rc4Box[((rc4Box[i] + rc4Box[j]) & 0xFF)]);
		}

		rcI = i;
		rcJ = j;
	}


	/**
	 * Loads the five standard SHA-1 starting words (four written as signed ints) and fresh
	 * buffers; this must run before the first sha1Update of each digest.
	 */
	private final void sha1Reset()
	{
		h0 = 0x67452301;
		h1 = -271733879;
		h2 = -1732584194;
		h3 = 271733878;
		h4 = -1009589776;
		byteCount = 0L;
		bufLen = 0;
		block = new byte[64];
		w = new int[80];
	}


	/**
	 * Writes v big-endian, most significant byte first.
	 */
	private static void putInt(byte[] data, int pos, int v)
	{
		data[pos] = (byte)(v >>> 24);
		data[(pos + 1)] = (byte)(v >>> 16);
		data[(pos + 2)] = (byte)(v >>> 8);
		data[(pos + 3)] = (byte)v;
	}


	/**
	 * Compresses one 64-byte block starting at pos into h0..h4: sixteen big-endian words are
	 * expanded to eighty with a one-bit left rotation, then four rounds of twenty steps use the
	 * SHA-1 functions and constants, written here as signed ints.
	 */
	private void sha1Compress(byte[] data, int pos)
	{
		int[] w = this.w;

		for (int i = 0; i < 16; i++)
		{
			// The first byte is not masked because shifting it left by 24 pushes its
			// sign-extension bits out of the int.
			w[i] = (data[(pos)] << 24 |
					(data[(pos + 1)] & 0xFF) << 16 |
					(data[(pos + 2)] & 0xFF) << 8 |
					data[(pos + 3)] & 0xFF);
			pos += 4;
		}

		for (int i = 16; i < 80; i++)
		{
			int t = w[(i - 3)] ^ w[(i - 8)] ^ w[(i - 14)] ^ w[(i - 16)];
			w[i] = (t << 1 | t >>> 31);
		}

		int a = h0, b = h1, c = h2, d = h3, e = h4;

		for (int i = 0; i < 20; i++)
		{
			// (b ^ 0xFFFFFFFF) is the bitwise complement of b, giving the choose function of the
			// first round.
			int t = (a << 5 | a >>> 27) + (b & c | (b ^ 0xFFFFFFFF) & d) + e + w[i] + 1518500249;
			e = d;
			d = c;
			c = (b << 30 | b >>> 2);
			b = a;
			a = t;
		}

		for (int i = 20; i < 40; i++)
		{
			int t = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[i] + 1859775393;
			e = d;
			d = c;
			c = (b << 30 | b >>> 2);
			b = a;
			a = t;
		}

		for (int i = 40; i < 60; i++)
		{
			int t = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + w[i] - 1894007588;
			e = d;
			d = c;
			c = (b << 30 | b >>> 2);
			b = a;
			a = t;
		}

		for (int i = 60; i < 80; i++)
		{
			int t = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[i] - 899497514;
			e = d;
			d = c;
			c = (b << 30 | b >>> 2);
			b = a;
			a = t;
		}

		h0 += a;
		h1 += b;
		h2 += c;
		h3 += d;
		h4 += e;
		byteCount += 512L;
	}


	/**
	 * Pads the buffered tail with 0x80 (stored as -128), zeros and the 64-bit bit length, then
	 * writes the digest big-endian at pos. A 3-byte tail fits in one final block; a 60-byte tail
	 * has no room left for the length, so it is zero-filled and compressed first and a fresh block
	 * carries the zeros and the length.
	 */
	private final void sha1Finish(byte[] hash, int pos)
	{
		if (block != null)
		{
			int v = bufLen;
			long t = byteCount + (v << 3);
			block[(v++)] = -128;

			// More than 56 used bytes leaves fewer than the 8 needed for the length, which forces
			// the extra block.
			if (v > 56)
			{
				while (v < 64) block[(v++)] = 0;

				sha1Compress(block, 0);
				v = 0;
			}

			while (v < 56) block[(v++)] = 0;

			putInt(block, 56, (int)(t >> 32));
			putInt(block, 60, (int)t);
			sha1Compress(block, 0);
			// Dropping the buffers means a second call skips padding and rewrites the same stored
			// digest, while any sha1Update before the next sha1Reset would hit a null block.
			block = null;
			w = null;
		}

		putInt(hash, pos, h0);
		putInt(hash, pos + 4, h1);
		putInt(hash, pos + 8, h2);
		putInt(hash, pos + 12, h3);
		putInt(hash, pos + 16, h4);
	}


	/**
	 * Returns a new 20-byte array with the digest, finishing the hash first if it is still open.
	 */
	private final byte[] sha1Digest()
	{
		byte[] hash = new byte[20];
		sha1Finish(hash, 0);
		return hash;
	}


	/**
	 * Tops up a partial buffer first, compresses whole 64-byte blocks straight from data, and
	 * buffers what remains. For example with bufLen 10 and len 100, 54 bytes complete the buffer,
	 * which is compressed, and the other 46 are kept with bufLen 46.
	 */
	private final void sha1Update(byte[] data, int pos, int len)
	{
		if (bufLen > 0)
		{
			int fill = 64 - bufLen;

			// If the input cannot fill the buffer, nothing is compressed and the bytes are just
			// appended at bufLen below.
			if (len >= fill)
			{
				System.arraycopy(data, pos, block, bufLen, fill);
				sha1Compress(block, 0);
				bufLen = 0;
				pos += fill;
				len -= fill;
			}
		}

		while (len >= 64)
		{
			sha1Compress(data, pos);
			pos += 64;
			len -= 64;
		}

		System.arraycopy(data, pos, block, bufLen, len);
		bufLen += len;
	}


	/**
	 * Returns null when nothing is on screen or while the splash is still running, and the
	 * platform's current Displayable otherwise.
	 */
	public static Displayable currentDisplayable()
	{
		if (Display.getDisplay(midlet).getCurrent() == null)
		{
			return null;
		}

		if (started < 1)
		{
			return null;
		}

		return Display.getDisplay(midlet).getCurrent();
	}


	private void incStarted()
	{
		started++;
	}


	/**
	 * Assembles four bytes big-endian into an int, masking each so negative bytes add no sign
	 * bits.
	 */
	private static int readInt(byte[] data, int offset)
	{
		return (data[offset] & 0xFF) << 24 |
				(data[(offset + 1)] & 0xFF) << 16 |
				(data[(offset + 2)] & 0xFF) << 8 |
				data[(offset + 3)] & 0xFF;
	}


	// RC4 with a SHA-1 derived key, followed by a SHA-1 integrity check
	private byte[] decrypt(byte[] key, byte[] data)
	{
		// Layout: byte 0 is the magic value, bytes 1 to 7 are hashed with the key into the 20-byte
		// RC4 key, and everything from byte 8 is decrypted. The decrypted bytes hold a 4-byte
		// length, a 4-byte field that must be -1, the payload, and a 20-byte SHA-1 over data bytes
		// 0 to 7 plus all decrypted bytes before it; 36 is the smallest size holding those headers
		// and the hash. Any mismatch throws IllegalArgumentException.
		int len = data.length;

		if ((len < 36) || (data[0] != magic))
			throw new IllegalArgumentException();

		// A new reset is needed before each digest because sha1Finish drops the buffers.
		sha1Reset();
		sha1Update(data, 1, 7);
		sha1Update(key, 0, key.length);
		rc4Init(sha1Digest());
		byte[] result = new byte[len - 8];
		rc4Crypt(data, 8, result, 0, len - 8);
		sha1Reset();
		// The check hash covers the unencrypted 8-byte header and the decrypted bytes, excluding
		// the 20 stored hash bytes at the end.
		sha1Update(data, 0, 8);
		sha1Update(result, 0, len - 28);
		byte[] hash = sha1Digest();

		for (int v = 0; v < 20; v++)
			if (hash[v] != result[(len - 28 + v)])
				throw new IllegalArgumentException();

		int length = readInt(result, 0);
		int checkSize = readInt(result, 4);
		byte[] resultData = new byte[length];

		if (checkSize == -1)
		{
			// The payload runs from offset 8 to just before the stored hash, len - 36 bytes, and
			// goes into an array sized by the length field.
			System.arraycopy(result, 8, resultData, 0, len - 36);
			return resultData;
		}

		throw new IllegalArgumentException();
	}


	/**
	 * Builds a 16-byte key from two 8-byte halves produced by decodeText and decrypts the bundled
	 * payload with it; any exception, including a failed check, yields null.
	 */
	private byte[] loadKey()
	{
		try
		{
			byte[] key = new byte[16];
			System.arraycopy(decodeText("837gf22b").getBytes(), 0, key, 0, 8);
			System.arraycopy(decodeText("37h63>e@").getBytes(), 0, key, 8, 8);

			return decrypt(key, blob);
		}
		catch (Exception sx)
		{
		}

		return null;
	}


	/**
	 * Replaces the bundled bytes with their decrypted form, reads twenty big-endian ints from the
	 * first 80 bytes into strings as decimal text, and builds the splash image from the rest. If
	 * decryption returned null, the first read throws, and that or any other failure clears the
	 * bytes and destroys the MIDlet; a null image destroys it as well.
	 */
	private void loadData()
	{
		try
		{
			blob = loadKey();

			int p = 0;

			for (int i = 0; i < strings.length; i++)
			{
				strings[i] = ""+ ((blob[(p)] & 0xFF) << 24 |
						(blob[(p + 1)] & 0xFF) << 16 |
						(blob[(p + 2)] & 0xFF) << 8 |
						blob[(p + 3)] & 0xFF);
				p += 4;
			}

			splash = Image.createImage(blob, 80, blob.length - 80);

			// The decrypted bytes are no longer referenced once the strings and image exist.
			blob = null;

			if (splash == null)
			{
				midlet.notifyDestroyed();
			}
		}
		catch (Exception sx)
		{
			blob = null;
			midlet.notifyDestroyed();
		}
	}


	private static final void drawOutlined(Graphics gc, String msg, int x, int y)
	{
		// Drawing black at four one-pixel offsets, then white on top, gives an outlined string.
		gc.setColor(0x000000);
		gc.drawString(msg, x, y - 1, Graphics.TOP | Graphics.LEFT);
		gc.drawString(msg, x - 1, y, Graphics.TOP | Graphics.LEFT);
		gc.drawString(msg, x + 1, y, Graphics.TOP | Graphics.LEFT);
		gc.drawString(msg, x, y + 1, Graphics.TOP | Graphics.LEFT);
		gc.setColor(0xFFFFFF);
		gc.drawString(msg, x, y, Graphics.TOP | Graphics.LEFT);
	}


	/**
	 * Hands control to the MIDlet's two setup steps in this order; midlet must be a GameMIDlet or
	 * the casts throw.
	 */
	public void startGame() throws Exception
	{
		((GameMIDlet)midlet).afterSplashInit();

		((GameMIDlet)midlet).afterSplashStart();
	}


	/**
	 * Sets the splash timing, stores the MIDlet for the static methods, decrypts the payload, then
	 * switches to full screen and makes this canvas current. The frame thread is not started here;
	 * start must be called separately.
	 */
	public GameCanvas(MIDlet app)
	{
		frameDelay = 64;
		maxElapsed = 2048L;
		elapsed = 0L;
		midlet = app;

		loadData();

		setFullScreenMode(true);

		// Display our canvas so we can see stuff...
		Display.getDisplay(midlet).setCurrent(this);
	}


	/**
	 * Per-frame step that run calls before each repaint; it does nothing.
	 */
	private void tick()
	{
	}


	/**
	 * Splash loop: each shown frame repaints, paints synchronously, sleeps out the rest of
	 * frameDelay and adds frameDelay to elapsed, so 32 shown frames end it however slow the device
	 * is. While the canvas is not shown the loop keeps polling without sleeping or counting.
	 * Afterwards started is incremented and startGame runs, with any exception it throws
	 * discarded.
	 */
	public void run()
	{
		while (elapsed < maxElapsed)
		{
			if (isShown())
			{
				long begin = System.currentTimeMillis();
				tick();
				repaint();
				serviceRepaints();
				int frameTime = (int)(System.currentTimeMillis() - begin);

				if (frameTime < frameDelay)
				{
					try
					{
						Thread.sleep(frameDelay - frameTime);
					}
					catch (Exception e) {}

					elapsed += frameDelay;
				}
				else
				{
					elapsed += frameDelay;
				}
			}
		}

		incStarted();

		try
		{
			startGame();
		}
		catch (Exception e) {}
	}


	/**
	 * Runs the splash loop on a new thread so the constructor and the platform's event thread are
	 * not blocked.
	 */
	public void start()
	{
		new Thread(this).start();
	}


	/**
	 * While the splash runs, each paint converts one more strings entry (20 paints in total),
	 * fills the screen black and centres the splash image when it loaded; after started reaches 1
	 * nothing is drawn.
	 */
	public void paint(Graphics gc)
	{
		if (started < 1)
		{
			if (splashIndex < 20)
			{
				strings[splashIndex] = decodeText(strings[splashIndex]);
				splashIndex++;
			}

			gc.setColor(0x000000);
			gc.fillRect(0, 0, getWidth(), getHeight());
			gc.setColor(0xFFFFFF);

			if (splash != null)
				gc.drawImage(splash, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

			return;
		}
	}


	// The verify methods return true when the stored checksum does not match
	public static boolean verifyString0()
	{
		// Compares against entry 7's hash minus elapsed as a long, so the outcome differs between
		// calls made during the splash and after it has ended.
		return check7 != hashString(strings[7]) - elapsed;
	}


	public static boolean verifyString1()
	{
		return check8 != hashString(strings[8]) - elapsed;
	}


	public static boolean verifyString2()
	{
		// Same test for entry 0 against check0, which is an int widened to long for the
		// comparison.
		return check0 != hashString(strings[0]) - elapsed;
	}
}
