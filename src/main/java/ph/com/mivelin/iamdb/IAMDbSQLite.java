package ph.com.mivelin.iamdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

//
// = DESCRIPTION
// Database Management Class.
//
public class IAMDbSQLite extends IAMDb {
	/**
	 * Null until connectFile or create runs; create leaves it pointing at a closed database, so
	 * queries need connectFile first.
	 */
	private SQLiteDatabase mdbase;
	/**
	 * Shadows the inherited static mContext; the constructor sets both to the same context.
	 */
	Context mContext;

	// -----------------------------------------------------
	// NAME
	// IAMDbSQLite
	//
	// SYNOPSIS
	// IAMDbSQLite
	//
	// DESCRIPTION
	// IAMDbSQLite constructor.
	// -----------------------------------------------------
	public IAMDbSQLite(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Creates empty database if not exists and copies it from the assets
	 * directory
	 * 
	 * @param DBName database name
	 * @param DBPath destination path of the copied database
	 * 
	 * @throws IOException
	 */
	@Override
	public void create(String DBName, String DBPath) throws IOException {
		// An existing file is kept as is. Replacing an outdated file relies on initDB or onUpgrade
		// deleting it first.
		boolean dbExist = checkIfExists(DBName);

		if (!dbExist) {
			// create the empty database first
			mdbase = mContext.openOrCreateDatabase(DBName,
					Context.MODE_PRIVATE, null);
			// Opening then closing leaves an empty database under DBName and makes the database
			// directory exist before the copy.
			if (mdbase != null) {
				mdbase.close();
			}
			// copy db from the assets
			try {
				copy(DBPath);
			} catch (IOException e) {
				// An Error escapes initDB's IOException catch. The empty file remains, so a later
				// create skips the copy unless the missing key triggers deletion.
				throw new Error("Error copying database");
			}
		}
	}

	// -----------------------------------------------------
	// NAME
	// connectFile
	//
	// SYNOPSIS
	// public void connectFile ( String path, String options )
	//
	// DESCRIPTION
	// Opens the database file at the given path for reading and writing.
	// -----------------------------------------------------
	@Override
	public void connectFile(String path, String options) {
		// OPEN_READWRITE does not create the file, so path must exist; options is ignored.
		mdbase = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
	}

	// -----------------------------------------------------
	// NAME
	// close
	//
	// SYNOPSIS
	// public void close()
	//
	// DESCRIPTION
	// Closes the database connection
	// -----------------------------------------------------
	@Override
	public void close() {
		if (mdbase != null)
			mdbase.close();
	}

	// -----------------------------------------------------
	// NAME
	// insert
	//
	// SYNOPSIS
	// public long insert (String tablename, String[] key, String[]
	// values);
	//
	// DESCRIPTION
	// Insert a row into DBMS
	//
	// RETURN
	// The row id, or -1 if an error occurred
	// -----------------------------------------------------
	@Override
	public long insert(String tablename, String[] key, String[] values) {

		ContentValues initialValues = new ContentValues();
		// The count comes from values, so key must be at least as long. Extra keys are ignored;
		// extra values overrun key.
		int i = values.length;
		for (int x = 0; x <= i - 1; x++) {
			initialValues.put(key[x], values[x]);
		}
		// SQLiteDatabase.insert returns -1 on failure.
		return mdbase.insert(tablename, null, initialValues);
	}

	// -----------------------------------------------------
	// NAME
	// set
	//
	// SYNOPSIS
	// public boolean set(String sqltablename, String[] key, String[] values,
	// String whereclause)
	//
	// DESCRIPTION
	// Updates the matching rows.
	// RETURN
	// Returns true if any row was updated
	// -----------------------------------------------------
	@Override
	public boolean set(String sqltablename, String[] key, String[] values, String whereclause) {
		ContentValues args = new ContentValues();
		int i = values.length;
		for (int x = 0; x <= i - 1; x++) {
			args.put(key[x], values[x]);
		}
		// No bind arguments, so whereclause must carry literal values; a null whereclause updates
		// every row.
		return mdbase.update(sqltablename, args, whereclause, null) > 0;
	}

	// -----------------------------------------------------
	// NAME
	// get
	//
	// SYNOPSIS
	// public Cursor get ( String sqltablename, String[] keylist, String
	// whereclause)
	//
	// DESCRIPTION
	// Returns a Cursor pointing to the sqltablename entries
	// -----------------------------------------------------
	@Override
	public Cursor get(String sqltablename, String[] keylist, String whereclause) {
		// distinct is true, so duplicate rows collapse. The cursor is not moved, and the caller
		// must close it.
		return mdbase.query(true, sqltablename, keylist, whereclause, null, null, null, null, null);

	}

	// -----------------------------------------------------
	// NAME
	// getAll
	//
	// SYNOPSIS
	// public Cursor getAll ( String sqltablename, String[] keylist)
	//
	// DESCRIPTION
	// Return a Cursor over all rows in a table
	// -----------------------------------------------------
	@Override
	public Cursor getAll(String sqltablename, String[] keylist) {
		// Already on the first row, so a caller that starts with moveToNext skips that row.
		Cursor res = mdbase.query(sqltablename, keylist, null, null, null, null, null, null);
		if (res != null)
			res.moveToFirst();
		return res;
	}

	// -----------------------------------------------------
	// NAME
	// getAllOrderBy
	//
	// SYNOPSIS
	// public Cursor getAllOrderBy ( String sqltablename, String[] keylist,
	// String order)
	//
	// DESCRIPTION
	// Return a Cursor over all rows in a table order by some column
	// -----------------------------------------------------
	@Override
	public Cursor getAllOrderBy(String sqltablename, String[] keylist, String order) {
		// order is the ORDER BY text without the keyword, for example "name DESC".
		Cursor res = mdbase.query(sqltablename, keylist, null, null, null, null, order);
		if (res != null)
			res.moveToFirst();
		return res;
	}

	// -----------------------------------------------------
	// NAME
	// delete
	//
	// SYNOPSIS
	// public boolean delete(String sqltablename, String whereclause)
	//
	// DESCRIPTION
	// Delete rows with a where condition.
	// RETURN
	// Returns true if any row was deleted
	// -----------------------------------------------------
	@Override
	public boolean delete(String sqltablename, String whereclause) {
		// A null whereclause deletes every row, like deleteAll.
		return mdbase.delete(sqltablename, whereclause, null) > 0;
	}

	// -----------------------------------------------------
	// NAME
	// deleteAll
	//
	// SYNOPSIS
	// public boolean deleteAll(String sqltablename);
	//
	// DESCRIPTION
	// Delete all rows.
	// RETURN
	// Returns true if any row was deleted
	// -----------------------------------------------------
	@Override
	public boolean deleteAll(String sqltablename) {
		return mdbase.delete(sqltablename, null, null) > 0;
	}

	// -----------------------------------------------------
	// NAME
	// rawQuery
	//
	// SYNOPSIS
	// public Cursor rawQuery(String sql);
	//
	// DESCRIPTION
	// Runs a raw SQL query and returns a cursor moved to the first row.
	// -----------------------------------------------------
	@Override
	public Cursor rawQuery(String sql) {
		Cursor cursor = mdbase.rawQuery(sql, null);
		// The result of moveToFirst is ignored; on an empty result the cursor has no current row,
		// so check getCount first.
		cursor.moveToFirst();
		return cursor;
	}

	// -----------------------------------------------------
	// NAME
	// getValue
	//
	// SYNOPSIS
	// public String getValue (String table, String[] keylist, String where, String key);
	//
	// DESCRIPTION
	// get a single data from the database and return it as a
	// string.
	//
	// -----------------------------------------------------
	@Override
	public String getValue(String table, String[] keylist, String where, String key) {
		// "" means no row matched; null means the column held SQL NULL.
		String existingVal = "";
		Cursor cu = mdbase.query(true, table, keylist, where, null, null, null, null, null);
		if (cu.moveToFirst())
			existingVal = cu.getString(cu.getColumnIndexOrThrow(key));
		// Closed here, unlike the other query methods, which leave closing to the caller.
		cu.close();
		return existingVal;
	}

}
