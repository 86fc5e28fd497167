/*
 * Runs the two BatteryTipDao queries against the RoomDatabase it is given. insertTips adds a whole
 * list of tips in one transaction as a suspending call. getRandomTipsPerCategory returns a Flow
 * that runs its query again each time battery_tips changes, turning each row into a BatteryTip.
 * Both paths share the one database handle and the one insertion adapter built in the constructor.
 */
package com.brisarel.androidbatteryinfo.database;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

public final class BatteryTipDao_Impl implements BatteryTipDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<BatteryTip> __insertionAdapterOfBatteryTip;

    public BatteryTipDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // The adapter's statement text and its bind method must agree on column order: id, then
        // category, then tip.
        this.__insertionAdapterOfBatteryTip = new EntityInsertionAdapter<BatteryTip>(__db) {
            @Override // androidx.room.EntityInsertionAdapter
            protected String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL so AUTOINCREMENT assigns a new id. A
                // nonzero id that is already in the table is skipped, as the DAO declares.
                return "INSERT OR IGNORE INTO `battery_tips` (`id`,`category`,`tip`) VALUES (nullif(?, 0),?,?)";
            }

            @Override // androidx.room.EntityInsertionAdapter
            protected void bind(SupportSQLiteStatement stmt, BatteryTip value) {
                // An id of 0 is bound as is; the SQL turns it into NULL, so new tips can be built
                // with id 0.
                stmt.bindLong(1, value.getId());
                stmt.bindString(2, value.getCategory());
                stmt.bindString(3, value.getTip());
            }
        };
    }

    @Override // com.brisarel.androidbatteryinfo.database.BatteryTipDao
    public Object insertTips(final List<BatteryTip> tips, Continuation<? super Unit> $completion) {
        // The true flag asks Room to run the callable on its transaction executor. The coroutine
        // suspends until the callable returns Unit.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                // All tips go in together. If insert throws before setTransactionSuccessful,
                // endTransaction rolls the whole list back, so a failure stores none of them.
                BatteryTipDao_Impl.this.__db.beginTransaction();
                try {
                    BatteryTipDao_Impl.this.__insertionAdapterOfBatteryTip.insert(tips);
                    BatteryTipDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    BatteryTipDao_Impl.this.__db.endTransaction();
                }
            }
        }, $completion);
    }

    @Override // com.brisarel.androidbatteryinfo.database.BatteryTipDao
    public Flow<List<BatteryTip>> getRandomTipsPerCategory() {
        // The inner query keeps one id per category, then picks up to 3 categories at random, so
        // the result has at most three tips, each from a different category.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("\n        SELECT * FROM battery_tips \n        WHERE id IN (\n            SELECT id FROM battery_tips \n            GROUP BY category \n            ORDER BY RANDOM() \n            LIMIT 3\n        )\n    ", 0);
        // Watching battery_tips means any write to it, including insertTips, makes the flow run
        // the query again and emit a new random pick.
        return CoroutinesRoom.createFlow(this.__db, false, new String[]{"battery_tips"}, new Callable<List<BatteryTip>>() {
            @Override // java.util.concurrent.Callable
            public List<BatteryTip> call() throws Exception {
                Cursor _cursor = DBUtil.query(BatteryTipDao_Impl.this.__db, _statement, false, null);
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
                    int _cursorIndexOfTip = CursorUtil.getColumnIndexOrThrow(_cursor, "tip");
                    // The list is sized to the row count, which the query caps at three.
                    List<BatteryTip> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        // The constructor takes the columns in order id, category, tip, matching
                        // the indices looked up above.
                        int _tmpId = _cursor.getInt(_cursorIndexOfId);
                        String _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
                        String _tmpTip = _cursor.getString(_cursorIndexOfTip);
                        _result.add(new BatteryTip(_tmpId, _tmpCategory, _tmpTip));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The same statement is reused by every run of the flow, so it goes back to the
                // pool only when this callable is finalized.
                _statement.release();
            }
        });
    }

    /**
     * No type converters are needed, since every column maps straight to an int or a String.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
