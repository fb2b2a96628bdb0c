package se.norlefen.epicbrain;

/**
 * Start-up data of the SVG engine, handed to its licence check before the first picture is drawn.
 */
public final class RendererSetup {

	/**
	 * The engine's licence key slot. No key is held: the engine draws every shape in its
	 * unlicensed grey.
	 */
	public static int[] engineData = null;
}
