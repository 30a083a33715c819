/*
 * Reads and writes mesh network records in an SQLite table whose name is set at run time, one row
 * per account. setTableName must be called before any other method, because every query uses
 * tableName. Writes select rows by account: insertMesh adds a full row, updateMeshAlarm replaces
 * only the alarm column, and deleteMesh removes the rows. getAllMeshes loads every row into Mesh
 * objects keyed by account. All four data methods are synchronized on the instance and fetch the
 * database from DatabaseManager on each call.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.braralor.meshlamp.model.Mesh;

import java.util.HashMap;
import java.util.Map;

/**
 * 关于更新表的工具类
 */

public class MeshTable {


    /**
     * Names the table every query reads or writes; it stays null until setTableName runs.
     */
    public String tableName;

    private static final String COLUMN_ACCOUNT = "account";
    private static final String COLUMN_PASSWORD = "password";
    private static final String COLUMN_FACTORY_NAME = "factory_name";
    private static final String COLUMN_FACTORY_PASSWORD = "factory_password";
    private static final String COLUMN_TABLE_TIME = "table_time";
    private static final String COLUMN_DEVICE_TABLE_NAME = "device_table_name";
    private static final String COLUMN_GROUP_TABLE_NAME = "group_table_name";
    private static final String COLUMN_GATEWAY_ID = "gatewayId";
    private static final String COLUMN_COLOR_LUMP = "color_lump";
    private static final String COLUMN_MESH_SCENE_DATA = "mesh_scene_data";
    private static final String COLUMN_MESH_ALARM_DATA = "mesh_alarm_data";
    private static final String COLUMN_NET_ID = "net_id";


    /**
     * Returns the number of rows deleted, which is 0 when no row has that account. The account is
     * bound as a ? argument rather than joined into the SQL text.
     */
    public synchronized int deleteMesh(String account){
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String selection = COLUMN_ACCOUNT + " = ? ";
        int result = db.delete(tableName,selection,new String[]{account});

        return result;

    }

    public synchronized long insertMesh(String account,String password,
                                        String factoryName,String factoryPassword,
                                        String tableTime,String deviceTableName,
                                        String groupTableName,String gatewayId ,
                                        String colorLump, String mSceneStr,
                                        String mAlarmStr, String netId){

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_ACCOUNT,account);
        values.put(COLUMN_PASSWORD,password);
        values.put(COLUMN_FACTORY_NAME,factoryName);
        values.put(COLUMN_FACTORY_PASSWORD,factoryPassword);
        values.put(COLUMN_TABLE_TIME,tableTime);
        values.put(COLUMN_DEVICE_TABLE_NAME,deviceTableName);
        values.put(COLUMN_GROUP_TABLE_NAME,groupTableName);
        values.put(COLUMN_GATEWAY_ID,gatewayId);
        values.put(COLUMN_COLOR_LUMP,colorLump);
        values.put(COLUMN_MESH_SCENE_DATA,mSceneStr);
        values.put(COLUMN_MESH_ALARM_DATA,mAlarmStr);
        values.put(COLUMN_NET_ID,netId);
        // insert returns the new row id, or -1 if the insert fails.
        long result = db.insert(tableName,null,values);

        return result;
    }


    public synchronized int updateMeshAlarm(String account, String mAlarmStr){
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_MESH_ALARM_DATA,mAlarmStr);
        String whereClause = COLUMN_ACCOUNT + " = ?";
        String[] whereArgs = { account };
        // Returns the number of rows changed, and every row with that account gets the same alarm
        // string.
        int result = db.update(
                tableName,
                values,
                whereClause,
                whereArgs);

        return result;
    }

    public synchronized Map<String, Mesh> getAllMeshes(){
        Map<String, Mesh> result = new HashMap<>();

        // With no DatabaseManager instance there is no database to read, so an empty map is
        // returned instead of failing.
        if(DatabaseManager.getInstance()==null){
            return result;
        }
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

        // Selects every column of every row in the table.
        Cursor cursor = db.query(
                tableName,
                null,
                null,
                null,
                null,
                null,
                null
        );

        int accountIndex = cursor.getColumnIndex(COLUMN_ACCOUNT);
        int pwdIndex = cursor.getColumnIndex(COLUMN_PASSWORD);
        int factoryNameIndex = cursor.getColumnIndex(COLUMN_FACTORY_NAME);
        int factoryPwdIndex = cursor.getColumnIndex(COLUMN_FACTORY_PASSWORD);

        int createTimeIndex = cursor.getColumnIndex(COLUMN_TABLE_TIME);
        int deviceTableIndex = cursor.getColumnIndex(COLUMN_DEVICE_TABLE_NAME);
        int groupTableIndex = cursor.getColumnIndex(COLUMN_GROUP_TABLE_NAME);

        int gatewayIdIndex = cursor.getColumnIndex(COLUMN_GATEWAY_ID);
        cursor.getColumnIndex(COLUMN_COLOR_LUMP);
        cursor.getColumnIndex("Sid");
        int alarmStrIndex = cursor.getColumnIndex(COLUMN_MESH_ALARM_DATA);
        int netIdIndex = cursor.getColumnIndex(COLUMN_NET_ID);

        Mesh mesh;
        // If a later row repeats an account already seen, it replaces the earlier Mesh in the map,
        // since put overwrites by key.
        while (cursor.moveToNext()) {
            mesh = new Mesh();

            mesh.name = cursor.getString(accountIndex);
            // The one reserved account name is shown unchanged; every other name is shown after
            // CodeVerifier.stripCode.
            if("Fulife".equals(mesh.name)){
                mesh.showName = "Fulife";
            }else{
                mesh.showName = CodeVerifier.stripCode(mesh.name);
            }

            mesh.password = cursor.getString(pwdIndex);
            mesh.factoryName = cursor.getString(factoryNameIndex);
            mesh.factoryPassword = cursor.getString(factoryPwdIndex);
            mesh.createTime = cursor.getString(createTimeIndex);
            mesh.deviceTable = cursor.getString(deviceTableIndex);
            mesh.groupTable = cursor.getString(groupTableIndex);

            mesh.netId = cursor.getString(netIdIndex);
            mesh.mAlarmStr = cursor.getString(alarmStrIndex);

            // The gateway column is stored as a string and parsed into gatewayData by
            // GatewayUtils.
            mesh.gatewayData = GatewayUtils.parseGatewayData(cursor.getString(gatewayIdIndex));

            result.put(mesh.name, mesh);

        }
        // The cursor is closed once every row has been read.
        cursor.close();

        return result;

    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

}
