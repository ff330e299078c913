/*
 * Gives subclasses one-call CRUD over the SQLite database reached through an I_SQLiteOpenHelper,
 * logging through CLOG. Most methods open the database, optionally wrap the single statement in a
 * transaction, and close the handle in finally. A second mode shares one handle: beginTransaction
 * opens it and starts a transaction, the overloads taking a SQLiteDatabase run statements on it,
 * and endTransaction commits and closes it. Exceptions are caught and logged rather than thrown,
 * so callers see failure only as a null cursor or a zero count or row id.
 */
package com.dormefen.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.dormefen.app.utils.CLOG;

/**
 * <pre>
 * SQLExcutor
 * 
 * # SQLiteDatabase 를 helper method 로 CRUD 를 간단하게 할 수 있도록 함.
 * # 개별구현 방식보다 구현객체를 사용하는 방식으로
 *   DB Helper 의 역할과 그 테이블 구현의 역할을 분리.
 *   .. 개별 구현 Class 내부에서 1. connect, 2. access, 3. close 진행
 * </pre>
 * 
 */
public abstract class SQLExcutor
{
	/**
	 * Set once by the constructor to either the given or a newly built helper, so it is non-null
	 * afterwards; every database access below opens its handle through it.
	 */
	private I_SQLiteOpenHelper	m_SQLiteOpenHelper	= null;

	/**
	 * <pre>
	 * Database 접근 수단으로
	 * I_SQLiteOpenHelper 객체를 context 로부터 생성해서 사용할 수 있도록 하는 생성자
	 * - I_SQLiteOpenHelper 객체를 지정하지 않으면
	 *   해당 context 로 I_SQLiteOpenHelper 객체를 만들어서 사용.
	 * </pre>
	 * 
	 * @param context helper 를 만들 때 사용할 context
	 * @param helper 사용할 helper, null 이면 새로 생성
	 */
	public SQLExcutor(Context context, I_SQLiteOpenHelper helper)
	{
		// Passing an existing helper lets several executors share one helper; with null, a private
		// helper is built from the context.
		if (helper == null)
		{
			m_SQLiteOpenHelper = new I_SQLiteOpenHelper(context);
		}
		else
		{
			m_SQLiteOpenHelper = helper;
		}
	}

	public SQLiteOpenHelper getSQLiteOpenHelper()
	{
		return m_SQLiteOpenHelper;
	}

	/**
	 * Closing the helper closes the database it holds open; the null check only guards an executor
	 * whose field was never set.
	 */
	protected void close()
	{
		CLOG.info(">> close()");

		if (m_SQLiteOpenHelper == null)
		{
			return;
		}

		m_SQLiteOpenHelper.close();
	}

	/**
	 * Runs a query with no bound arguments, grouping or having, and closes the database in
	 * finally; if opening or querying throws, the error is logged and c is returned still null.
	 */
	protected synchronized Cursor SELECT(String table, String[] columns, String where, String order,
			boolean transaction)
	{
		SQLiteDatabase db = null;
		Cursor c = null;

		try
		{
			db = m_SQLiteOpenHelper.getReadableDatabase();

			if (db == null)
			{
				throw new Exception("##### 데이터베이스가 없습니다 #####");
			}

			// setTransactionSuccessful is reached only if the query did not throw, so the
			// endTransaction in finally commits on success and rolls back otherwise.
			if (transaction)
			{
				db.beginTransaction();
			}

			c = db.query(table, columns, where, null, null, null, order);

			if (c != null)
			{
				CLOG.info("++ c :" + c.getCount());
			}

			if (transaction)
			{
				db.setTransactionSuccessful();
			}
		}
		catch (Exception e)
		{
			CLOG.error(e);
		}
		finally
		{
			if (db != null)
			{
				if (transaction)
				{
					db.endTransaction();
				}
				db.close();
			}
		}

		return c;
	}

	/**
	 * Same flow as SELECT, with limit passed as the LIMIT clause, for example "10" to return at
	 * most ten rows.
	 */
	protected synchronized Cursor SELECTLIMIT(String table, String[] columns, String where,
			String order, String limit, boolean transaction)
	{
		SQLiteDatabase db = null;
		Cursor c = null;

		try
		{
			db = m_SQLiteOpenHelper.getReadableDatabase();

			if (db == null)
			{
				throw new Exception("##### 데이터베이스가 없습니다 #####");
			}

			if (transaction)
			{
				db.beginTransaction();
			}

			c = db.query(table, columns, where, null, null, null, order, limit);

			if (c != null)
			{
				CLOG.info("++ c :" + c.getCount());
			}

			if (transaction)
			{
				db.setTransactionSuccessful();
			}
		}
		catch (Exception e)
		{
			CLOG.error(e);
		}
		finally
		{
			if (db != null)
			{
				if (transaction)
				{
					db.endTransaction();
				}
				db.close();
			}
		}

		return c;
	}

	/**
	 * The fourth argument goes to query as selectionArgs, so each element binds one ? in where in
	 * order, for example where "id=?" with {"3"}.
	 */
	public Cursor SELECT(String table, String[] columns, String where, String[] having, String order,
			boolean transaction)
	{
		SQLiteDatabase db = null;
		Cursor c = null;

		try
		{
			db = m_SQLiteOpenHelper.getReadableDatabase();

			if (db == null)
			{
				throw new Exception("##### 데이터베이스가 없습니다 #####");
			}

			if (transaction)
			{
				db.beginTransaction();
			}

			c = db.query(table, columns, where, having, null, null, order);

			if (c != null)
			{
				CLOG.info("++ c :" + c.getCount());
			}

			if (transaction)
			{
				db.setTransactionSuccessful();
			}
		}
		catch (Exception e)
		{
			CLOG.error(e);
		}
		finally
		{
			if (db != null)
			{
				if (transaction)
				{
					db.endTransaction();
				}
				db.close();
			}
		}

		return c;
	}

	/**
	 * 
	 * @param sql
	 *            실행할 query
	 * @param transaction
	 *            true 이면 transaction 사용
	 * @return 조회 결과 Cursor
	 */
	protected synchronized Cursor SELECT(String sql, boolean transaction)
	{
		SQLiteDatabase db = null;
		Cursor c = null;

		try
		{
			db = m_SQLiteOpenHelper.getReadableDatabase();

			if (db == null)
			{
				throw new Exception("##### 데이터베이스가 없습니다 #####");
			}

			if (transaction)
			{
				db.beginTransaction();
			}

			// Arguments are null, so the SQL text must carry every value inline.
			c = db.rawQuery(sql, null);

			if (c != null)
			{
				CLOG.info("++ c :" + c.getCount());
			}

			if (transaction)
			{
				db.setTransactionSuccessful();
			}
		}
		catch (Exception e)
		{
			CLOG.error(e);
		}
		finally
		{
			if (db != null)
			{
				if (transaction)
				{
					db.endTransaction();
				}
				db.close();
			}
		}

		return c;
	}

	/**
	 * Returns the new row id from insert; it stays 0 when cv is null or an exception is caught,
	 * and insert itself returns -1 when the row cannot be inserted.
	 */
	protected synchronized long INSERT(String table, ContentValues cv, boolean transaction)
	{
		SQLiteDatabase db = null;
		long row = 0;

		try
		{
			if (cv == null)
			{
				throw new Exception("##### ContentValues is null #####");
			}

			db = m_SQLiteOpenHelper.getWritableDatabase();

			if (db == null)
			{
				throw new Exception("##### 데이터베이스가 없습니다 #####");
			}

			if (transaction)
			{
				db.beginTransaction();
			}

			// "empty" is the null-column hack: if cv holds no values, insert writes NULL into a
			// column of that name, because SQLite cannot insert a row that names no columns.
			row = db.insert(table, "empty", cv);

			if (transaction)
			{
				db.setTransactionSuccessful();
			}
		}
		catch (Exception e)
		{
			CLOG.error(e);
		}
		finally
		{
			if (db != null)
			{
				if (transaction)
				{
					db.endTransaction();
				}
				db.close();
			}
		}

		return row;
	}

	/**
	 * whereValue binds the ? placeholders in where; the result is the number of rows changed, or 0
	 * when cv is null or any step throws.
	 */
	protected synchronized int UPDATE(String table, ContentValues cv, String where,
			String[] whereValue, boolean transaction)
	{
		SQLiteDatabase db = null;
		int rows = 0;

		try
		{
			if (cv == null)
			{
				throw new Exception("##### ContentValues is null #####");
			}

			db = m_SQLiteOpenHelper.getWritableDatabase();
			
			if (db == null)
			{
				throw new Exception("##### 데이터베이스가 없습니다 #####");
			}

			if (transaction)
			{
				db.beginTransaction();
			}

			rows = db.update(table, cv, where, whereValue);

			if (transaction)
			{
				db.setTransactionSuccessful();
			}
		}
		catch (Exception e)
		{
			CLOG.error(e);
		}
		finally
		{
			if (db != null)
			{
				if (transaction)
				{
					db.endTransaction();
				}
				db.close();
			}
		}

		return rows;
	}

	/**
	 * No bound arguments, so where must hold its values inline; a null where deletes every row of
	 * the table, and the returned count says how many went.
	 */
	protected synchronized int DELETE(String table, String where, boolean transaction)
	{
		CLOG.info(">> DELETE()");
		CLOG.info("++ table : [%s]", table);
		CLOG.info("++ where : [%s]", where);

		SQLiteDatabase db = null;
		int rows = 0;

		try
		{
			db = m_SQLiteOpenHelper.getWritableDatabase();

			if (db == null)
			{
				throw new Exception("##### 데이터베이스가 없습니다 #####");
			}

			if (transaction)
			{
				db.beginTransaction();
			}

			rows = db.delete(table, where, null);

			if (transaction)
			{
				db.setTransactionSuccessful();
			}
		}
		catch (Exception e)
		{
			CLOG.error(e);
		}
		finally
		{
			if (db != null)
			{
				if (transaction)
				{
					db.endTransaction();
				}
				db.close();
			}
		}

		return rows;
	}

	/**
	 * Same as the DELETE above but with whereValue binding the ? placeholders in where.
	 */
	protected synchronized int DELETE(String table, String where, String[] whereValue, boolean transaction)
	{
		SQLiteDatabase db = null;
		int rows = 0;

		try
		{
			db = m_SQLiteOpenHelper.getWritableDatabase();

			if (db == null)
			{
				throw new Exception("##### 데이터베이스가 없습니다 #####");
			}

			if (transaction)
			{
				db.beginTransaction();
			}

			rows = db.delete(table, where, whereValue);

			if (transaction)
			{
				db.setTransactionSuccessful();
			}
		}
		catch (Exception e)
		{
			CLOG.error(e);
		}
		finally
		{
			if (db != null)
			{
				if (transaction)
				{
					db.endTransaction();
				}
				db.close();
			}
		}

		return rows;
	}

	/**
	 * Logs every row, then restores the cursor to where it was, so a caller mid-iteration keeps
	 * its place; for a cursor on row 2 of 5, rows 0 to 4 are logged and it ends back on row 2.
	 */
	protected void dumpCursor(Cursor c, String table)
	{
		CLOG.info(">> dumpCursor()");
		CLOG.info("++ c : [%s]", c);
		CLOG.info("++ table : [%s]", table);

		if (c == null)
		{
			CLOG.info("-- returned : Cursor is null !!");
			return;
		}

		CLOG.info("#############################################################");
		CLOG.info("## DUMP CURSOR [%s]", table);
		CLOG.info("#############################################################");

		if (c != null)
		{
			int startPos = c.getPosition();
			// Moving to -1 makes the first moveToNext land on row 0.
			c.moveToPosition(-1);

			while (c.moveToNext())
			{
				dumpCurrentRow(c);
			}
			c.moveToPosition(startPos);
		}
	}

	/**
	 * Logs one name=value line per column, wrapped in braces headed by the row position.
	 */
	private void dumpCurrentRow(Cursor cursor)
	{
		String[] cols = cursor.getColumnNames();
		CLOG.info(cursor.getPosition() + " {");
		int length = cols.length;
		for (int i = 0; i < length; i++)
		{
			String value;
			try
			{
				value = cursor.getString(i);
			}
			catch (SQLiteException e)
			{
				// assume that if the getString threw this exception then the column is not
				// representable by a string, e.g. it is a BLOB.
				value = "<unprintable>";
			}
			CLOG.info("   " + cols[i] + "=" + value);
		}
		CLOG.info("}");
	}
	
	/**
	 * Returns an open handle with a transaction begun, or null if opening failed; the caller must
	 * later pass it to endTransaction, which commits and closes it, and meanwhile may use it with
	 * the db overloads.
	 */
	protected synchronized SQLiteDatabase beginTransaction()
	{
		SQLiteDatabase db = null;

		try
		{
			db = m_SQLiteOpenHelper.getReadableDatabase();

			if (db == null)
			{
				throw new Exception("##### 데이터베이스가 없습니다 #####");
			}

			db.beginTransaction();
		}
		catch (Exception e)
		{
			CLOG.error(e);
		}
		finally
		{
		}

		return db;
	}
	/**
	 * This always marks the transaction successful, so everything done on db since
	 * beginTransaction is committed. A null db does nothing.
	 */
	protected synchronized void endTransaction(SQLiteDatabase db)
	{
		try
		{

			if (db != null)
			{
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
			}
		}
		catch (Exception e)
		{
			CLOG.error(e);
		}
		finally
		{
		}

	}

	/**
	 * This and the UPDATE and INSERT overloads taking a db run on a handle from beginTransaction.
	 * They neither begin, end nor close it, so several calls share one transaction.
	 */
	protected synchronized Cursor SELECT(SQLiteDatabase db, String table, String[] columns, String where, String order)
	{
		// A null handle, as returned when beginTransaction fails, yields null without querying.
		if(db == null){
			return null;
		}
		Cursor c = null;

		try
		{
			c = db.query(table, columns, where, null, null, null, order);

			if (c != null)
			{
				CLOG.info("++ c :" + c.getCount());
			}

		}
		catch (Exception e)
		{
			CLOG.error(e);
		}
		finally
		{
		}

		return c;
	}
	
	/**
	 * Runs on the shared handle with no bound arguments; returns the changed row count, or 0 when
	 * cv or db is null or update throws.
	 */
	protected synchronized int UPDATE(SQLiteDatabase db, String table, ContentValues cv, String where)
	{
		int rows = 0;

		try
		{
			if (cv == null)
			{
				throw new Exception("##### ContentValues is null #####");
			}
			if (db == null)
			{
				throw new Exception("##### 데이터베이스가 없습니다 #####");
			}

			rows = db.update(table, cv, where, null);
		}
		catch (Exception e)
		{
			CLOG.error(e);
		}
		finally
		{
		}

		return rows;
	}
	/**
	 * A null cv returns 0 before the handle is touched; otherwise the result is the row id, -1
	 * from insert on failure, or 0 if an exception is caught.
	 */
	protected synchronized long INSERT(SQLiteDatabase db, String table, ContentValues cv, boolean transaction)
	{
		if (cv == null)
		{
			return 0;
		}
		long row = 0;

		try
		{
			
			if (db == null)
			{
				throw new Exception("##### 데이터베이스가 없습니다 #####");
			}

			row = db.insert(table, "empty", cv);

		}
		catch (Exception e)
		{
			CLOG.error(e);
		}
		finally
		{
		}

		return row;
	}

}
