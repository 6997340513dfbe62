/*
 * Encodes a string's bytes as Base64 on one line: an HTTP header value must not break, and a line
 * length of 0 inserts no separator. The forward and reverse tables are built once into static
 * arrays on first construction and shared through alphabet. encodeBytes turns each three bytes
 * into four characters and pads a final one or two bytes with the pad character.
 */
package unnamed;

public final class Base64Encoder
{
	// line separator and maximum line length of the encoded output
	private String lineSeparator = System.getProperty("line.separator");
	private int lineLength = 0;

    public char plusChar, slashChar, padChar;

	public char alphabet[];

	public Base64Encoder ()
	{
    	plusChar = '+';
    	slashChar = '/';
    	padChar = '=';
		initTables();
	}

	/**
	 * Encode the byte data to base 64 string.
	 *
	 * @param data  Byte array to be encoded.
	 * @return String containing Base64 characters in their 8 bit bytes.
	 */
	private String encodeBytes (byte[] data)
	{
		// output length including padding
		int encodedLength = ( ( data.length + 2) / 3 ) * 4;

		// length includes space for lineSeparators
		final int newLines = ( (lineLength==0) ? 0 : ( ( (encodedLength+lineLength-1) / lineLength) - 1 ) );
		// newLines counts breaks between lines. For example, 100 output characters at 72 per line
		// span two lines and need one separator.
		if ( newLines > 0 )
		{
			encodedLength += newLines * lineSeparator.length();
		}
		final StringBuffer encoded = new StringBuffer( encodedLength );

		// how many chars on a line
		int   lineCharCount = 0;

		int    i = 0;
		// bytes with no padding chars
		final int fullGroupBytes = ( data.length / 3 ) * 3;
		final int extras = data.length - fullGroupBytes; // extra bytes
		int    b0, b1, b2, bits, c0, c1, c2, c3;

		while ( i < fullGroupBytes )
		{
			// A separator goes before any group that would pass lineLength. It never goes before
			// the first group, because the count starts at 0.
			if ( lineCharCount + 4 > lineLength )
			{
				if ( lineLength != 0 ) encoded.append( lineSeparator );
				lineCharCount = 0;
			}
			lineCharCount += 4;
			
			// uint8 -> int32
			b0 = data[ i + 0 ] & 0xff;
			b1 = data[ i + 1 ] & 0xff;
			b2 = data[ i + 2 ] & 0xff;
			
			// pack into an int.
			bits = ( b0 << 8 | b1 ) << 8 | b2;
			
			// extract top 6, next 6, next 6, bottom 6 bits
			c3 = bits & 0x3f;
			// Example: 'M','a','n' (77, 97, 110) pack to 0x4D616E, which splits into 19, 22, 5 and
			// 46 and maps to "TWFu".
			bits >>>= 6;
			c2 = bits & 0x3f;
			bits >>>= 6;
			c1 = bits & 0x3f;
			bits >>>= 6;
			c0 = bits & 0x3f;
			
			encoded.append( alphabet[ c0 ] );
			encoded.append( alphabet[ c1 ] );
			encoded.append( alphabet[ c2 ] );
			encoded.append( alphabet[ c3 ] );
			i += 3;
		}

		// extra.
		// only do the extra workup if we have any extra bytes
		// as we may get fooled by trying to
		// encode zero length arrays.
		// we need to do all the string processing to do the padding.
		if ( extras == 1 )
		{
			// A lone trailing byte is encoded by recursing on it plus two zero bytes and keeping
			// two characters, which carry its 8 bits. Two trailing bytes keep three characters.
			if ( lineCharCount + 4 > lineLength && lineLength != 0 )
			{
				encoded.append( lineSeparator );
				lineCharCount = 0;
			}
			// last 1 input -> 4*8 output bits
			// output 6 on bits followed by 2.
			encoded.append( encodeBytes( new byte[] { data[ i ], 0, 0 } ).substring( 0, 2 ) );

			// Add padding
			encoded.append( padChar );
			encoded.append( padChar );
		}
		else if ( extras == 2 )
		{
			if ( lineCharCount + 4 > lineLength && lineLength != 0 )
			{
				encoded.append( lineSeparator );
			}
			encoded.append( encodeBytes( new byte[] { data[ i ], data[ i+1 ], 0 } ).substring( 0, 3 ) );
			encoded.append( padChar );
		}

		// Only prints a diagnostic; the result is returned either way.
		if ( encodedLength != encoded.length() )
		{
			System.out.println( "oops: minor program flaw: output length mis-estimated" );
			System.out.println( "estimate:" + encodedLength );
			System.out.println( "actual:" + encoded.length() );
		}

		return encoded.toString();
	}

	private static char encodeTable[];
	private static int decodeTable[];

	/**
	 * Tables are filled only while encodeTable is null, so the first instance's plusChar,
	 * slashChar and padChar decide the shared tables. decodeTable maps a character back to its
	 * 6-bit value.
	 */
	private void initTables ()
	{
		if ( encodeTable == null )
		{
			encodeTable = new char[ 64 ];
			decodeTable = new int[ 256 ];

			for ( int i = 0; i <= 25; i++ )
            {
				encodeTable[ i ] = (char) ( 'A' + i );
            }

			for ( int i = 0; i <= 25; i++ )
            {
				encodeTable[ i + 26 ] = (char) ( 'a' + i );
            }

			for ( int i = 0; i <= 9; i++ )
            {
				encodeTable[ i + 52 ] = (char) ( '0' + i );
            }

			encodeTable[ 62 ] = plusChar;
			encodeTable[ 63 ] = slashChar;

			// build the decodeTable used to lookup chars back to 0..64
			// there are holes in this table because there are holes in base64 characters. Holes filled with -1;

			for ( int i = 0; i< 256; i++ )
            {
				decodeTable[ i ] = -1;
            }

			for ( int i = 0; i < 64; i++ )
			{
				decodeTable[ encodeTable[ i ] ] = i;
			}

			decodeTable[ padChar ] = -2; // pad char
		}

		alphabet = encodeTable;
	}

	public static String encodeString (String text)
	{
		final Base64Encoder encoder = new Base64Encoder();
		// getBytes uses no charset argument, so non-ASCII text encodes in the platform default
		// encoding.
		return encoder.encodeBytes( text.getBytes() );
	}
}
