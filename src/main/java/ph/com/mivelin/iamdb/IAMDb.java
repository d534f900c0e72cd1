package ph.com.mivelin.iamdb;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Locale;

import ph.com.mivelin.lib.Log;

//
// = DESCRIPTION
//        Database Management Class.
//
public class IAMDb
{
	public static final String TAG = "MiveLin";
	/**
	 * Static, so every IAMDb instance shares the context passed to the most recently constructed
	 * instance.
	 */
	public static Context mContext;
	public static String DB_FINAL_PATH = "";

	// -----------------------------------------------------
	// NAME
	//        IAMDb
	//
	// SYNOPSIS
	//	IAMDb 
	//
	// DESCRIPTION
	//      IAMDb constructor.
	//-----------------------------------------------------
	public IAMDb(Context context) 
	{
		this.mContext = context;
	}

	// -----------------------------------------------------
	// NAME
	//      create, 
	//
	// SYNOPSIS
	//      public void create ( String DB_NAME, String DB_PATH ) 
	//              throws IOException;
	//
	// DESCRIPTION
	//      Create a database.
	// -----------------------------------------------------
	public void create( String DB_NAME, String DB_PATH ) throws IOException {
	}
    
	/**
	 * DB_NAME is both the name checked for staleness and the first argument to create. DB_KEY_NAME
	 * is resolved through getDatabasePath, but DB_KEY_PATH is written as given. The two must name
	 * the same file, or every call finds no key and replaces the database.
	 */
	public void initDB( String DB_NAME, String DB_PATH, String DB_KEY_NAME, String DB_KEY_PATH) throws SQLException 
	{
		try 
		{
			// The check has to run before create. When the key is stale, it deletes the old
			// database so that create finds no file and copies again.
			boolean needsUpdate = checkDBNeedsUpdate("iamnetdb.txt", DB_NAME, DB_KEY_NAME);

			// The base create does nothing; a subclass such as IAMDbSQLite supplies the copy.
			create(DB_NAME, DB_PATH);
			// The key is written only after create returns. If the copy fails, no key is written,
			// so the next call deletes the database and copies again.
			if(needsUpdate)
				updateDBKey("iamnetdb.txt", DB_KEY_PATH);
		} catch (IOException e) {
			// Turns the checked IOException into an unchecked Error, so the signature declares
			// only SQLException.
			throw new Error("Unable to create database");
		}
	}
	// -----------------------------------------------------  
	// NAME
	//      checkIfExists
	//
	// SYNOPSIS
	//	public boolean checkIfExists(String DB_NAME) throws IOException;
	//
	// DESCRIPTION
	//      Checks if a database exists.
	// -----------------------------------------------------    
	public boolean checkIfExists(String DB_NAME) throws IOException 
	{
		// getDatabasePath maps a bare name into the app's database directory; the file need not
		// exist.
		File file = mContext.getDatabasePath(DB_NAME);
		return file.exists();
	}   
	// -----------------------------------------------------  
	// NAME
	//      copy
	//
	// SYNOPSIS
	//  public void copy(String DB_PATH) throws IOException;
	//
	// DESCRIPTION
	//      Copies the database parts from the assets directory
	//      into the given file path.
	// -----------------------------------------------------    
	public void copy(String DB_PATH) throws IOException { 
		  
		// The argument is used as a file path directly, not through getDatabasePath. An existing
		// file is truncated.
		OutputStream db = new FileOutputStream(DB_PATH);
		AssetManager amanager = mContext.getAssets();
		byte[] buffer = new byte[1024];
		
		// read database in chunks
		int index = 0;
		// Lists the names at the asset root. They are sorted because binarySearch needs a sorted
		// array.
		String[] dblist = amanager.list("");
		Arrays.sort(dblist);
		
		// Parts must be numbered from 001 with no gaps. The loop stops at the first missing
		// number, and later parts are ignored. If part 001 is absent, the output is an empty file.
		while (true)
		{
			// %03d zero-pads, so index 1 gives "iamnetdb.db3.001" and 12 gives "iamnetdb.db3.012".
			String dbname = String.format(Locale.US, "iamnetdb.db3.%03d", ++index);
			
			if (Arrays.binarySearch(dblist, dbname) < 0)
				break;
			
			// Parts are appended in numeric order into one stream, so the output is their plain
			// concatenation.
			InputStream dbstream = amanager.open(dbname);
		
			int length;
			// A read may return fewer than 1024 bytes, so only length bytes are written.
			while ((length = dbstream.read(buffer)) != -1) {
				db.write(buffer, 0, length);
			}
			dbstream.close();
		}
		
		// done reading database			
		db.flush();
		db.close();    
	}
   
	/**
	 * This method will checks whether the database needs to upgrade/replace.
	 * The stored key file is compared with the key asset; if they differ,
	 * the old key and database are deleted.
	 * 
	 * @param keyAssetName name of the key asset
	 * @param DB_NAME database name
	 * @param DB_KEY_NAME stored key file name
	 * @return true if the database needs to be replaced
	 */
	private boolean checkDBNeedsUpdate (String keyAssetName, String DB_NAME, String DB_KEY_NAME)
	{
		AssetManager mam = mContext.getAssets();
		
		// Resolved before any deletion; it is checked again at the end.
		File existingDb = mContext.getDatabasePath(DB_NAME);
					
		File existingKey = mContext.getDatabasePath(DB_KEY_NAME);
		// With no key file, the comparison is skipped and the database is always deleted and
		// replaced.
		if(existingKey.exists()){
			String existingkey = "";
			try {
				
				BufferedReader keybuff = new BufferedReader(new FileReader(existingKey));
				String line;
	
				// Lines are joined without separators on both sides, so "ab\ncd" and "abcd"
				// compare equal.
				while((line = keybuff.readLine()) != null){
					existingkey  += line;
				}
				keybuff.close();
	
			} catch (IOException e) {}
			
			existingkey = existingkey.trim();
			
			// An empty key, whether from an empty file or a failed read, counts as stale.
			if(existingkey.length() > 0){
			
				String contentstr = "";
				try {
					
					BufferedReader contentbuff = new BufferedReader(new InputStreamReader(mam.open(keyAssetName)));
					String line;
			
					while((line = contentbuff.readLine()) != null){
						contentstr += line;
					}
					contentbuff.close();
			
				} catch (IOException e) {}
				contentstr = contentstr.trim();
				
				// Exact, case-sensitive match after trimming; only a match keeps the database.
				if(contentstr.compareTo(existingkey) == 0)
					return false;
			}
			
			mContext.deleteDatabase(DB_KEY_NAME);
		}
		// Reached whenever the key is missing, empty or different, so the database file is removed
		// before create runs.
		if(existingDb.exists()) mContext.deleteDatabase(DB_NAME);
				
		// true tells initDB to write the asset key after the new copy.
		return true;
	}
	
	/**
	 * This method copies the key asset to the path
	 * specified by DB_KEY_PATH.
	 * 
	 * @param keyAssetName name of the key asset
	 * @param DB_KEY_PATH destination path
	 * @throws IOException
	 */			
	private void updateDBKey(String keyAssetName, String DB_KEY_PATH) throws IOException
	{
		OutputStream key = new FileOutputStream(DB_KEY_PATH);
		AssetManager amanager = mContext.getAssets();
		byte[] buffer = new byte[1024];

		// Copies raw bytes, so the stored key keeps the asset's line breaks; the comparison drops
		// them when reading.
		InputStream keystream = amanager.open(keyAssetName);
	
		int length;
		while ((length = keystream.read(buffer)) != -1) {
			key.write(buffer, 0, length);
		}
		keystream.close();

		key.flush();
		key.close();
		
	}	
	
	// -----------------------------------------------------    
	// NAME
	//      onUpgrade
	//
	// SYNOPSIS
	//      onUpgrade ( String DB_NAME, String DB_PATH, int arg0, int arg1 )
	//
	// DESCRIPTION
	//      Deletes database and re-create upon an upgrade.
	// -----------------------------------------------------    
	public void onUpgrade( String DB_NAME, String DB_PATH, int arg0, int arg1 )
	{
		Log.i(TAG, "Upgrading database from version " + arg0 + " to " + arg1 + ", which will destroy all old data");
		// Deleting first makes create find no file and copy from assets again. arg0 and arg1 are
		// only logged.
		mContext.deleteDatabase(DB_NAME);    	
		try 
		{
			// DB_NAME is the existence-checked name; DB_PATH is passed on to copy as its
			// output path.
			create(DB_NAME, DB_PATH);
		} catch (IOException e) {
			throw new Error("Unable to create database");
		}
	}
    
	// -----------------------------------------------------  
	// NAME
	//      open 
	//
	// SYNOPSIS
	//  public void open (String dbname, String ip, String port, String authInfo);
	//
	// DESCRIPTION
	//      Open a server data connectivity.
	// -----------------------------------------------------   
	public void open(String dbname, String ip, String port, String authInfo)
	{  
	
	}

	// -----------------------------------------------------  
	// NAME
	//      connectFile
	//
	// SYNOPSIS
	//  public void connectFile ( String path, String options ) throws SQLException;
	//
	// DESCRIPTION
	//    Connect to a database as the default database. The assumption   
	//  here is that we will only connect to one database at a time and 
	//  it is the local one.
	// -----------------------------------------------------
	public void connectFile(String path, String options) throws SQLException
	{ 
	}
  
	// -----------------------------------------------------  
	// NAME
	//      connectServer
	//
	// SYNOPSIS
	//  public void connectServer ( String dbname, String username, String password, String ipaddress )
	//
	// DESCRIPTION
	//      This function is a place-holder for server oriented process 
	//  If encapsulating a server database system, this function wraps   
	//  connected as the default database.
	// -----------------------------------------------------
	public void connectServer(String dbname, String username, String password, String ipaddress)
	{   
	}

	// -----------------------------------------------------  
	// NAME
	//      insert
	//
	// SYNOPSIS
	//  public long insert ( String sqltablename, String[] key, String[] values );
	//
	// DESCRIPTION
	//  Insert a row into DBMS
	//
	// RETURN
	//  The row id, or -1 if an error occurred
	// -----------------------------------------------------
	public long insert(String sqltablename, String[] key, String[] values) 
	{
		// The base class does no database work; IAMDbSQLite overrides these methods.
		return 0;
	}

	// -----------------------------------------------------    
	// NAME
	//      set       
	//
	// SYNOPSIS
	//  public boolean set ( String sqltablename, String[] key, String[] values, String whereclause );
	//
	// DESCRIPTION
	//      Updates the matching rows.
	// RETURN
	//      Returns true if any row was updated
	// -----------------------------------------------------
	public boolean set(String sqltablename, String[] key, String[] values, String whereclause) 
	{
		return false;
	}
    
	// -----------------------------------------------------  
	// NAME
	//      get
	//
	// SYNOPSIS
	//  public Cursor get ( String sqltablename, String[] key, String whereclause ) 
	//
	// DESCRIPTION
	//      Returns a Cursor pointing to the sqltablename entries
	// -----------------------------------------------------
	public Cursor get(
			String sqltablename, 
			String[] key, 
			String whereclause) { 
		// Returns null rather than an empty cursor.
		return null; 
	}
	// -----------------------------------------------------  
	// NAME
	//      getAll
	//
	// SYNOPSIS
	//      public Cursor getAll ( String sqltablename, String[] returnkeys ) 
	//
	// DESCRIPTION
	//      Return a Cursor over all rows in a table
	// -----------------------------------------------------
	public Cursor getAll(String sqltablename, String[] returnkeys) { 
		return null;}

	// -----------------------------------------------------  
	// NAME
	//      getAllOrderBy
	//
	// SYNOPSIS
	//      public Cursor getAllOrderBy ( String sqltablename, String[] returnkeys, String order ) 
	//
	// DESCRIPTION
	//      Return a Cursor over all rows in a table, ordered by a column
	// -----------------------------------------------------
	public Cursor getAllOrderBy(String sqltablename, String[] returnkeys, String order) { 
		return null;}
	
	// -----------------------------------------------------  
	// NAME
	//      Delete
	//
	// SYNOPSIS
	//      public boolean delete ( String sqltablename, String whereclause );
	//
	// DESCRIPTION        
	//      Delete rows with a where condition.
	// RETURN
	//      Returns true if any row was deleted
	// -----------------------------------------------------
	public boolean delete(String sqltablename, String whereclause) {
		return false;
	}   
	// -----------------------------------------------------  
	// NAME
	//      deleteAll
	//
	// SYNOPSIS
	//      public boolean deleteAll(String sqltablename);
	//
	// DESCRIPTION        
	//      Delete all rows.
	// RETURN
	//      Returns true if any row was deleted
	// -----------------------------------------------------   
	public boolean deleteAll(String sqltablename) {
		return false;
	}
	// -----------------------------------------------------  
	// NAME
	//      close 
	//
	// SYNOPSIS
	//      public void close();
	//
	// DESCRIPTION        
	//      Close the connection.
	// -----------------------------------------------------
	public void close() {
	}
	// -----------------------------------------------------  
	// NAME
	//      rawQuery 
	//
	// SYNOPSIS
	//      public Cursor rawQuery(String query);
	//
	// DESCRIPTION        
	//      Runs a raw SQL query and returns a cursor over the result.
	// -----------------------------------------------------
	public Cursor rawQuery(String query) throws SQLException {
		return null;
	}   
	// -----------------------------------------------------
	// NAME
	//      getValue    
	//
	// SYNOPSIS
	//      public String getValue (String sqltablename, String[] keylist, String where, String key);
	//
	// DESCRIPTION
	//      get a single data from the database and return it as a string.
	//
	// -----------------------------------------------------
	public String getValue(String sqltablename, String[] keylist, String where, String key){ 
		return null; 
	}
}
