package loader;

/**
 * Thrown by the RASC parsers for a file that breaks its format.
 */
public class ParseException extends Exception
{
	/**
	 * The message is shown to the user and starts with "Line n:" when the line is known.
	 */
	public ParseException( String message )
	{
		super(message);
	}
}
