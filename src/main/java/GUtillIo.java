/*
 * Static helpers around one shared data input stream and one shared data output stream over an
 * in-memory buffer, plus saving a byte array as the single record of a named record store. Reading
 * needs an initRead call first, and each initRead replaces the stream, so only one source is read
 * at a time. Writing needs initWrite, then toByteArray to take the bytes, which can be stored with
 * saveRsData and loaded back with getRsData. Each length-prefixed writer pairs with the reader of
 * the same type that reads an int length first.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

public class GUtillIo {
 
	/**
	 * Stays null until the first initRead, so any read method called before then throws
	 * NullPointerException.
	 */
	private static DataInputStream dis;
	/** Written data **/
	private static ByteArrayOutputStream baos;
	private static DataOutputStream dos;

	/*** Input *****************************************************************************************************************************/

	public static void initRead( String fileName ) throws Exception {
		// The name is resolved by Class.getResourceAsStream on the class of the object getInstance
		// returns, so a leading slash makes it an absolute path in the application archive.
		InputStream iStream = M.getInstance().getClass().getResourceAsStream(fileName);
		// A missing resource throws here, before dis is assigned, so the previous input stream
		// stays in place.
		if( iStream == null ) throw new DebugException("GUtilIo", "Missing: " + fileName);
		dis = new DataInputStream( iStream );
	}

	public static void initRead( byte[] bArray ) throws Exception {
		dis = new DataInputStream( new ByteArrayInputStream( bArray ) );
	}

	public static DataInputStream getInputStream() {
		return dis;
	}
	
	/**
	 * 
	 * @param fileName
	 * @return True if a resource with the given name exists.
	 */
	public static boolean fileExist(String fileName){
		InputStream is = null;
		boolean result = false;
		try {
			is = M.mInstance.getClass().getResourceAsStream(fileName);
			if(is != null){
				result = true;
				is.close();
			}
		} catch (Exception e) {
			result = false;
		}		
		return result;
	}

	public static void closeRead() throws Exception {
		dis.close();
	}

	public static void skip( long length ) throws Exception {
		dis.skip( length );
	}

	public static boolean isEOF() throws Exception {
		// True when available reports no bytes left; with a byte-array source this is exactly the
		// end of the data.
		return dis.available() == 0;
	}

	public static void read( byte[] array ) throws Exception {
		dis.readFully( array, 0, array.length );
	}

	public static void read( byte[] array, int offset, int length ) throws Exception {
		dis.readFully( array, offset, length );
	}

	public static void read( int[] array ) throws Exception {
		int len = array.length;
		for( int i=0; i<len; i++ ) array[i] = dis.readInt();
	}
	
	public static void read( short[] array ) throws Exception {
		int len = array.length;
		for( int i=0; i<len; i++ ) array[i] = dis.readShort();
	}

	public static boolean readBoolean() throws Exception {
		return dis.readBoolean();
	}

	public static byte readByte() throws Exception {
		return dis.readByte();
	}

	
	public static int readInt() throws Exception {
		return dis.readInt();
	}
	
	public static short readShort() throws Exception {
		return dis.readShort();
	}

	public static long readLong() throws Exception {
		return dis.readLong();
	}

	public static int readUnsignedShort() throws Exception {
		return dis.readUnsignedShort();
	}
	
	/**
	 * Reads little-endian UTF-16, two bytes per character, until a newline or the end of the
	 * stream. The newline is kept in the returned string. An odd final byte is dropped, and at the
	 * end of the stream it returns an empty string.
	 */
	public static final String readLine() throws Exception {
        StringBuffer buf = new StringBuffer();
        int first, second, code;
        char c;
        boolean lineEnd = false;

        while (lineEnd == false) {
            first = dis.read();
            second = dis.read();
            if ( first == -1 ||  second == -1) {
                lineEnd = true;
                continue;
            }

            // little-endian UTF-16 character
            code = (second & 0xFF) << 8;
            // Example: the byte 0x41 followed by 0x00 gives code 0x0041, the character 'A'.
            code |= (first & 0xFF);
            c = (char) code;
            buf.append(c);

            // carriage return is kept, newline ends the line
            if (code == 13) {
                ;
            }
            else if (code == 10) {
                lineEnd = true;
            }
        }

        return buf.toString();
    }
	
	public static int readUnsignedByte() throws Exception {
		return dis.readUnsignedByte();
	}
	
	public static boolean[] readBooleanArray() throws Exception {
		int length = dis.readInt();
		boolean array[] = new boolean[length];
		for( int i=0; i<length; i++ ) array[i] = dis.readBoolean();
		return array;
	}
	
	/**
	 * Fills the caller's array up to the stored length. The array must be at least that long or an
	 * ArrayIndexOutOfBoundsException is thrown; entries past the stored length keep their old
	 * values.
	 */
	public static void readBooleanArray( boolean[] array ) throws Exception {
		int length =  dis.readInt();
		for( int i=0; i<length; i++ ) array[i] = dis.readBoolean();
	}

	public static byte[] readByteArray() throws Exception {
		int length = dis.readInt();
		return readByteArray( length );
	}

	public static short[] readShortArray() throws Exception {
		int length = dis.readInt();
		return readShortArray( length );
	}

	public static int[] readUnsignedByteArray( int length ) throws Exception {
		int[] result = new int[length];
		for( int i=0; i<length; i++ ) result[i] = dis.readUnsignedByte();
		return result;
	}
	
	public static byte[] readByteArray( int length ) throws Exception {
		byte[] result = new byte[length];
		dis.readFully( result );
		return result;
	}
		
	public static short[] readShortArray( int length ) throws Exception {
		short[] result = new short[length];
		for( int i=0; i<length; i++ ) result[i] = dis.readShort();
		return result;
	}
	
	public static int[] readIntArray() throws Exception {
		int length = dis.readInt();
		return readIntArray( length );
	}
	
	public static int[] readIntArray( int length ) throws Exception {
		int[] result = new int[length];
		for( int i=0; i<length; i++ ) result[i] = dis.readInt();
		return result;
	}

	public static long[] readLongArray() throws Exception {
		int length = dis.readInt();
		long[] result = new long[length];
		for( int i=0; i<length; i++ ) result[i] = dis.readLong();
		return result;
	}

	public static short[] readShiftedArray( int shift ) throws Exception {
		// The count is a signed byte, so at most 127 values; a negative count makes the allocation
		// throw NegativeArraySizeException.
		byte length = dis.readByte();
		short[] result = new short[length];
		// Each unsigned byte is shifted left, for example 5 with shift 2 gives 20.
		for( int i=0; i<length; i++ ) result[i] = (short)( dis.readUnsignedByte() << shift );
		return result;
	}

	/*** Output *****************************************************************************************************************************/

	public static void initWrite() {
		// Starts a new empty buffer, dropping anything written since the previous initWrite.
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream( baos );
	}

	public static void closeWrite() throws Exception {
		// Closing a ByteArrayOutputStream does not clear it, so toByteArray still returns the
		// written data after this call.
		dos.close();
		baos.close();
		System.gc();
	}

	/**
	 * Writes the raw bytes with no length prefix, so the reader must know the length, as
	 * read(byte[]) does; writeByteArray is the prefixed form.
	 */
	public static void writeArray( byte[] value ) throws Exception {
		dos.write( value );
	}

	public static void writeArray( int[] value ) throws Exception {
		int len = value.length;
		for( int i=0; i<len; i++ ) dos.writeInt( value[i] );
	}

	public static void writeArray( short[] value ) throws Exception {
		int len = value.length;
		for( int i=0; i<len; i++ ) dos.writeShort( value[i] );
	}
	public static void writeBoolean( boolean value ) throws Exception {
		dos.writeBoolean( value );
	}
	
	public static void writeByte( byte value ) throws Exception {
		dos.writeByte( value );
	}

	public static void writeInt( int value ) throws Exception {
		dos.writeInt( value );
	}

	public static void writeShort( short value ) throws Exception {
		dos.writeShort( value );
	}

	public static void writeLong( long value ) throws Exception {
		dos.writeLong( value );
	}

	public static void writeBooleanArray( boolean[] array ) throws Exception {
		dos.writeInt( array.length );
		for( int i=0; i<array.length; i++ ) dos.writeBoolean( array[i] );
	}
	
	public static void writeByteArray( byte[] array ) throws Exception {
		dos.writeInt( array.length );
		dos.write( array );
	}
	
	public static void writeShortArray( short[] array ) throws Exception {
		dos.writeInt( array.length );
		for( int i=0; i<array.length; i++ ) dos.writeShort( array[i] );
	}

	public static void writeIntArray( int[] array ) throws Exception {
		dos.writeInt( array.length );
		for( int i=0; i<array.length; i++ ) dos.writeInt( array[i] );
	}

	public static void writeLongArray( long[] array ) throws Exception {
		dos.writeInt( array.length );
		for( int i=0; i<array.length; i++ ) dos.writeLong( array[i] );
	}

	public static byte[] toByteArray() {
		return baos.toByteArray();
	}

	public static int getOutputSize() {
		// Returns 0 before the first initWrite.
		return baos != null ? baos.size() : 0;
	}
	
	public static int getInputSize() {
		int size;
		try {	
			// Any failure, including no stream yet, reports a size of 0.
			size = dis.available();
		} catch (Exception e) {
			size = 0;
		}
		
		return size;
	}
	
	public static byte[] getRsData(String uid){
		RecordStore rs = null;
		byte[] result = null;
		
		// Checking first means a missing store returns null without being created.
		if( hasData(uid) ){
			try {
				rs = RecordStore.openRecordStore(uid, false);
				// Only record 1 is read; it is the id the first addRecord gets in a newly created
				// store, which is how saveRsData writes it.
				result = rs.getRecord(1);
			} catch (Exception e) {
				result = null;
			} finally {
				if( rs!=null) {
					try { rs.closeRecordStore(); } 
					catch (Exception e) {;}
				}
			}
		}
		
		return result;
	}
	
	public static void saveRsData(String uid, byte[] data) throws Exception {
		RecordStore rs = null;
		
		// Saving null deletes the whole store instead of writing an empty record.
		if(data != null){
			try{
				// create the record store and add the data as its record, or write it over the
				// record in place: a save that fails keeps the old data and throws to the caller
				rs = RecordStore.openRecordStore(uid, true);
				if( rs.getNumRecords() == 0 ) rs.addRecord(data, 0, data.length);
				else rs.setRecord(1, data, 0, data.length);
			} finally {
				if( rs!=null){
					try { rs.closeRecordStore(); } 
					catch (Exception e) {}
				}				
			}
		} else {
			deleteData(uid);
		}
	}

	
	private static void deleteData(String uid){
		if( hasData(uid) == true){
			try {
				// Failures to delete are ignored, so the store may still exist afterwards.
				RecordStore.deleteRecordStore(uid);
			} catch (Exception e) {}
		}
	}

	
	private static boolean hasData(String uid){
		boolean result = false;
		RecordStore rs;
		
		try {
			// Opening without creating throws when the store does not exist, and any such failure
			// is taken as no data.
			rs = RecordStore.openRecordStore(uid, false);
			rs.closeRecordStore();
			result = true;
		} catch (Exception e) {
			result = false;
		}
		
		return result;
	}
}
