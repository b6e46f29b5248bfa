package solravo.voz;

import androidx.room.ColumnInfo;
import androidx.room.Dao;
import androidx.room.Database;
import androidx.room.Delete;
import androidx.room.Entity;
import androidx.room.Insert;
import androidx.room.PrimaryKey;
import androidx.room.Query;
import androidx.room.RoomDatabase;

import java.util.List;

/**
 * Groups the Room entity, DAO and database used for call history.
 */
public class RecentCallsModel {

    private final String TAG = "RecentCallsModel";

    //This class represents the entity of the table Calls.
    @Entity
    public static class Call {
        /**
         * Room assigns the id on insert while it is left at 0.
         */
        @PrimaryKey(autoGenerate = true)
        public int id;

        /**
         * Boxed, so it may be null. SQLite sorts nulls lowest, so those rows come last in the DESC
         * queries below.
         */
        @ColumnInfo(name = "timestamp")
        public Long timestamp;

        @ColumnInfo(name = "contact_name")
        public String contactName;

        @ColumnInfo(name = "contact_id")
        public String contactId;

        @ColumnInfo(name = "number")
        public String number;

        @ColumnInfo(name = "number_type")
        public String numberType;

    }

    //This interface represents how you access the different methods inside the table.
    @Dao
    public interface CallDao { //Based on CRUD operations

        /**
         * The table name "call" comes from the entity class name Call, so renaming the class
         * renames the table.
         */
        @Query("SELECT * FROM call ORDER BY timestamp DESC")
        List<Call> getAll();

        //Getting only the most recent calls, up to the given limit
        @Query("SELECT * FROM call ORDER BY timestamp DESC LIMIT :limit")
        List<Call> getLimit(int limit);

        /**
         * Ids with no row are simply absent, and IN gives no ordering.
         */
        @Query("SELECT * FROM call WHERE id IN (:callIds)")
        List<Call> getByIds(int[] callIds);

        @Insert
        void insertCall(Call... calls);

        @Delete
        public void delete(Call call);

        /**
         * Removes all rows but keeps the table and its id counter.
         */
        @Query("DELETE FROM call")
        public void deleteAll();
    }

    //This class reprents the database.
    //Entities represents the tables inside the database.
    @Database(entities = {Call.class}, version = 1, exportSchema = false)
    public static abstract class RecentCallsDatabase extends RoomDatabase {
        // Changing the Call columns needs a version above 1 plus a migration, or Room rejects the
        // existing database when it opens.
        public abstract CallDao callDao(); //connecting the interface with the Database.
    }
}
