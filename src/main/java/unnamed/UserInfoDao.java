/*
 * Stores and reads user records in the user_info SQLite table, using the database returned by
 * DatabaseManager.getInstance(), which is fetched anew on each call. Rows are matched by the
 * account column. Inserting writes all ten profile fields. A lookup turns the first matching row
 * into a MeshConfig holding the account, the recently opened mesh and the mesh table name, and the
 * update rewrites only the recently opened mesh. Every method is synchronized on the DAO instance,
 * so calls through one instance never overlap.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Holds no state; locking is per instance, so separate instances don't exclude each other.
 */
public class UserInfoDao {


    /**
     * 根据用户名、密码、国家、国籍码、昵称、头像、最近一次打开的Mesh名、Mesh表名、注册时间、最近登录时间 插入用户信息
     * @param meshTable mesh表名
     * @param recentlyMesh 最近一次打开的Mesh网络
     * @param nickName 昵称
     * @return -1或者行号
     */
    public synchronized long insertUser( String account,String password,String country,String countryCode,String nickName
                                       ,String iconPath, String recentlyMesh, String meshTable,String createTime,String loginTime) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        //账号
        values.put("account",account);
        //国籍
        values.put("country",country);
        //密码
        values.put("password",password);
        //国籍码
        values.put("country_code",countryCode);
        //昵称
        values.put("nick_name",nickName);
        //用户头像
        values.put("icon_path",iconPath);
        //最近一次打开的Mesh网络
        values.put("recently_mesh",recentlyMesh);
        //Mesh表名
        values.put("mesh_table",meshTable);
        //最近登录时间
        values.put("login_time", loginTime);
        //注册的时间
        values.put("create_time", createTime);
        // Columns absent from values get their table defaults, and a null argument is stored as
        // SQL NULL.
        return db.insert("user_info", null, values);
    }

    /**
     * 根据用户名查询用户信息
     *
     * @param account 用户名
     * @return T : MeshConfig; empty :null
     */
    public synchronized MeshConfig queryUserByAccount(String account) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        MeshConfig config = null;
        //查询账号获取用户名、密码、国家、国籍码、昵称、头像、最近一次打开的Mesh名、Mesh表名
        Cursor cursor = db.query("user_info", null,
                "account=? ",
                new String[]{account}, null, null, null);
        // No cursor is treated the same as an unknown account.
        if (cursor == null)
            return null;
        // Indexes are looked up once before reading; getColumnIndex gives -1 for a column the
        // result lacks.
        int columAccount = cursor.getColumnIndex("account");
        int columPassWord = cursor.getColumnIndex("password");
        int columCountry = cursor.getColumnIndex("country");
        int columCountryCode = cursor.getColumnIndex("country_code");
        int columNickName = cursor.getColumnIndex("nick_name");
        int columIconPath = cursor.getColumnIndex("icon_path");
        int columRecentlyMesh = cursor.getColumnIndex("recently_mesh");
        int columMeshTable = cursor.getColumnIndex("mesh_table");
        // Only the first matching row is used when several share an account, and only account,
        // recently_mesh and mesh_table reach the returned config.
        if (cursor.moveToNext()) {
            config = new MeshConfig();
            config.account = cursor.getString(columAccount);
            cursor.getString(columPassWord);
            cursor.getString(columCountry);
            cursor.getString(columCountryCode);
            cursor.getString(columNickName);
            cursor.getString(columIconPath);
            config.meshName = cursor.getString(columRecentlyMesh);
            config.storeName = cursor.getString(columMeshTable);
        }
        // Closed on both the found and the not-found paths before returning.
        cursor.close();
        return config;
    }

    /**
     * 更新最近一次打开的Mesh网络
     * @param account      用户名
     * @return 受影响的行数
     */
    public synchronized int updateRecentlyMesh(String recentlyMesh, String account) {
        // Updates every row whose account matches, so 0 means no such user.
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("recently_mesh", recentlyMesh);
        // The account is bound through the selection arguments rather than written into the clause
        // text.
        return db.update("user_info", values, "account=?", new String[]{account});

    }


}
