/*
 * Adapts an Android SQLiteProgram to the DeviceListener interface: each bind call is forwarded to
 * the wrapped program with the same index and value, and close closes it. SQLiteProgram indices
 * start at 1, so callers must pass 1-based positions.
 */
package unnamed;

import android.database.sqlite.SQLiteProgram;

class SqliteStatementBinder implements DeviceListener {
    private final SQLiteProgram program;

    SqliteStatementBinder(SQLiteProgram program) {
        this.program = program;
    }


    @Override
    public void bindNull(int index) {
        program.bindNull(index);
    }

    @Override
    public void bindLong(int index, long value) {
        program.bindLong(index, value);
    }

    @Override
    public void bindDouble(int index, double value) {
        program.bindDouble(index, value);
    }

    @Override
    public void bindString(int index, String value) {
        program.bindString(index, value);
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        program.bindBlob(index, value);
    }

    @Override
    public void close() {
        program.close();
    }
}
