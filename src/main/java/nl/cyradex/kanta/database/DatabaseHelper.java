/*
 * Opens the app's SQLCipher-encrypted database through OrmLite, creates its tables on first run
 * and migrates older schemas step by step up to DB_VERSION. getInstance hands out one shared
 * helper obtained from OpenHelperManager. getPassword picks the encryption key: existing databases
 * whose preference flag is unset use a key built from device build strings, and all others use a
 * key built from the Android ID. onCreate and the version-33 upgrade step set that flag, so later
 * opens use the Android-ID key. Typed DAO getters build OrmLite DAOs with an LRU object cache, and
 * two raw-cursor readers return stored participant images.
 */
package nl.cyradex.kanta.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.LruObjectCache;
import com.j256.ormlite.sqlcipher.android.apptools.OpenHelperManager;
import com.j256.ormlite.sqlcipher.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteTransactionListener;

import nl.cyradex.kanta.KantaApplication;
import nl.cyradex.kanta.R;
import nl.cyradex.kanta.enums.ChannelType;
import nl.cyradex.kanta.enums.ServiceFlag;
import nl.cyradex.kanta.enums.ServiceFlagType;
import nl.cyradex.kanta.logging.ErrorLogger;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.model.Channel;
import nl.cyradex.kanta.model.Location;
import nl.cyradex.kanta.model.Message;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.model.ParticipantChannel;
import nl.cyradex.kanta.model.ParticipantImages;
import nl.cyradex.kanta.model.ParticipantKeys;
import nl.cyradex.kanta.model.ParticipantType;
import nl.cyradex.kanta.model.PinSettings;
import nl.cyradex.kanta.model.ServiceParticipantFlag;
import nl.cyradex.kanta.model.ServiceState;
import nl.cyradex.kanta.model.UserBlock;

/**
 * SqlCipher
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Also checked on disk by needsPasswordMigration, so the key choice depends on a file with
     * exactly this name.
     */
    public static final String DB_NAME = "kantamessenger.db";

    /**
     * onUpgrade gates each step on oldDbVersion < N, and the highest step is 38. A new migration
     * needs this raised and a matching block added so that existing installs run it.
     */
    private static final int DB_VERSION = 38;
    /**
     * Assigned lazily by getInstance and reused afterwards; the constructors do not set it.
     */
    private static DatabaseHelper instance;

    /**
     * A true value under this key in "kanta.prefs" records that the database is keyed with the
     * Android-ID hash. markUpdateCheckDone writes it and needsPasswordMigration reads it.
     */
    final String updateCheckKey = "kanta.did.update.db.con.key";

    /**
     * Always the "kanta.prefs" file of the application context, not of the context passed in.
     * onUpgrade's version-21 step edits the same file.
     */
    private final SharedPreferences preferences;
    /**
     * Only used by the version-38 upgrade step. Begin and commit are logged at debug level, and a
     * rollback is reported through ErrorLogger.
     */
    private SQLiteTransactionListener transactionListener;

    /**
     * Opens DB_NAME with no custom cursor factory and with table configs loaded from
     * R.raw.ormlite_config.
     */
    public DatabaseHelper(final Context context) {
        super(context, DB_NAME, null, DB_VERSION, R.raw.ormlite_config, "");
        preferences = KantaApplication.getInstance().getApplicationContext().getSharedPreferences("kanta.prefs", Context.MODE_PRIVATE);

        transactionListener = new SQLiteTransactionListener() {
            @Override
            public void onBegin() {
                Log.d(getClass().getCanonicalName(), "Transaction Begin");
            }

            @Override
            public void onCommit() {
                Log.d(getClass().getCanonicalName(), "Transaction Commit");
            }

            @Override
            public void onRollback() {
                ErrorLogger.logError(getClass().getCanonicalName(), "Transaction Rollback");
            }
        };
    }

    /**
     * Same as the other constructor, but the caller chooses the file name and cursor factory.
     * needsPasswordMigration still checks DB_NAME on disk, whatever name is used here.
     */
    public DatabaseHelper(final Context context, final String databaseName, final SQLiteDatabase.CursorFactory factory) {
        super(context, databaseName, factory, DB_VERSION, R.raw.ormlite_config, "");
        preferences = KantaApplication.getInstance().getApplicationContext().getSharedPreferences("kanta.prefs", Context.MODE_PRIVATE);

        transactionListener = new SQLiteTransactionListener() {
            @Override
            public void onBegin() {
                Log.d(getClass().getCanonicalName(), "Transaction Begin");
            }

            @Override
            public void onCommit() {
                Log.d(getClass().getCanonicalName(), "Transaction Commit");
            }

            @Override
            public void onRollback() {
                ErrorLogger.logError(getClass().getCanonicalName(), "Transaction Rollback");
            }
        };
    }

    /**
     * The first successful call stores the helper, and later calls return it without touching
     * OpenHelperManager. If opening fails, instance stays null, so the next call tries again.
     */
    public static DatabaseHelper getInstance() {
        if (instance == null) {
            Context context = KantaApplication.getInstance().getApplicationContext();
            Log.isLoggable("SQLiteCompiledSql", Log.VERBOSE);
            Log.e("KANTA-CONNECT", "Context :: " + context);
            try {
                instance = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            } catch (SQLiteException e) {
                // The device build fields are attached to the report so that open failures can be
                // grouped by hardware. The exception is then rethrown, so callers still see the
                // failure.
                Crashlytics.logException(new Exception(String.format("MotherBoard: %s, Model: %s Device: %s Brand: %s Manufacturer: %s", Build.BOARD, Build.MODEL, Build.DEVICE, Build.BRAND, Build.MANUFACTURER), e));
                throw e;
            }
        }
        return instance;
    }

    /**
     * Runs only when the database file is new. In that case needsPasswordMigration was false when
     * the file was opened, so the Android-ID key is already in use.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        Log.i(getClass().getName(), "Creating database...");
        try {
            TableUtils.createTableIfNotExists(connectionSource, Channel.class);
            TableUtils.createTableIfNotExists(connectionSource, Message.class);
            TableUtils.createTableIfNotExists(connectionSource, Participant.class);
            TableUtils.createTableIfNotExists(connectionSource, ParticipantChannel.class);
            TableUtils.createTableIfNotExists(connectionSource, ParticipantKeys.class);
            TableUtils.createTableIfNotExists(connectionSource, UserBlock.class);
            TableUtils.createTableIfNotExists(connectionSource, Location.class);
            TableUtils.createTableIfNotExists(connectionSource, PinSettings.class);
            TableUtils.createTableIfNotExists(connectionSource, ParticipantImages.class);
            TableUtils.createTableIfNotExists(connectionSource, ServiceParticipantFlag.class);
            // Without this flag, the next open would find the file present and the flag unset, and
            // it would choose the build-string key, which does not match this database.
            markUpdateCheckDone();
        } catch (SQLException e) {
            ErrorLogger.logError(getClass().getName(), "Failed setting up empty database", e);
            // Rethrown unchecked so that setup aborts instead of continuing with tables missing.
            throw new RuntimeException(e);
        }
    }

    /**
     * Called on every open, by the version-33 re-key step and by the image readers, so it must
     * return the same value for the same device and flag state. For example, if the lengths of
     * BOARD, PRODUCT, DEVICE, MANUFACTURER, MODEL and BRAND are 7, 12, 5, 7, 9 and 6, the legacy
     * seed is "35" + "725796" = "35725796". That seed is then hashed by hashSha256AsString.
     */
    @Override
    public String getPassword() {
        String password;
        if (needsPasswordMigration()) {
            password = hashSha256AsString("35" + (Build.BOARD.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.BRAND.length() % 10));//maintain same password for database encryption as in previous version
        } else {
            // Only reached when the database file is absent or the flag is set. The Android ID is
            // hashed to hex to form the key.
            final String androidId = Settings.Secure.getString(KantaApplication.getInstance().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            password = hashSha256Hex(androidId);
        }
        return password;
    }

    /**
     * Hashes with SHA-256 and prints the digest through BigInteger with "%1$032x". BigInteger
     * reads the bytes as a signed number, so the text can start with '-' and drops leading zero
     * digits. Any change to this formatting changes the key, and databases keyed with it would no
     * longer open. If hashing fails, the input is returned unchanged and used as the key.
     */
    private String hashSha256Hex(final String password) {
        String passwordHashHex = password;
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            final byte[] inputHash = password.getBytes("UTF-8");
            final byte[] output = messageDigest.digest(inputHash);
            passwordHashHex = String.format("%1$032x", new BigInteger(output));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            ErrorLogger.logError(getClass().getCanonicalName(), e.getMessage(), e);
        }
        return passwordHashHex;
    }

    /**
     * Turns the raw digest bytes into a String with the platform default charset, so the key
     * depends on that decoding. It must stay byte-for-byte the same to open legacy-keyed
     * databases. If hashing fails, the input is returned unchanged.
     */
    @Deprecated
    private String hashSha256AsString(final String password) {
        String passwordHash = password;
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            final byte[] inputHash = password.getBytes("UTF-8");
            passwordHash = new String(messageDigest.digest(inputHash));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            ErrorLogger.logError(getClass().getCanonicalName(), e.getMessage(), e);
        }
        return passwordHash;
    }

    /**
     * The steps run in ascending order, and each is gated on oldDbVersion < N. A database at
     * version 30, for example, runs the 31, 33, 35 and 38 steps. Column and table checks before
     * each ALTER or DROP let a step rerun without duplicate-column errors. Most SQLExceptions are
     * only logged, so later steps still run.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource,
                          int oldDbVersion, int newDbVersion) {
        Log.i(getClass().getName(), "Upgrading database...");

        // Adds participant.metaChannel as a reference to channel._id.
        if (oldDbVersion < 2) {
            try {
                if (!hasColumn("metaChannel", "participant", sqLiteDatabase)) {
                    getParticipantDao().
                            executeRaw(String.format("ALTER TABLE participant ADD COLUMN %s " +
                                    "VARCHAR REFERENCES channel(%s);", "metaChannel", "_id"));
                }
            } catch (SQLException e) {
                ErrorLogger.logError("KANTA-CONNECT", e.getMessage(), e);
            }
        }
        if (oldDbVersion < 3) {
            try {
                // The userblock table is created before participant gets a column that references
                // it.
                TableUtils.createTableIfNotExists(connectionSource, UserBlock.class);

                if (!hasColumn("userBlock", "participant", sqLiteDatabase)) {
                    getParticipantDao().
                            executeRaw(String.format("ALTER TABLE participant ADD COLUMN %s INTEGER " +
                                    "REFERENCES userblock(%s) DEFAULT null;", "userBlock", "_id"));
                }
                if (!hasColumn("isBlocked", "participant", sqLiteDatabase)) {
                    getParticipantDao().
                            executeRaw(String.format("ALTER TABLE participant ADD COLUMN %s INTEGER " +
                                    "DEFAULT 0;", "isBlocked"));
                }
            } catch (SQLException e) {
                ErrorLogger.logError("KANTA-CONNECT", e.getMessage(), e);
            }
        }
        try {
            // Each of these single-column steps combines the version gate and the column check in
            // one condition, and each has its own try block, so a failure does not skip the next
            // step.
            if (oldDbVersion < 4 && !hasColumn("lastReadDate", "channel", sqLiteDatabase)) {
                getChannelDao().
                        executeRaw(String.format("ALTER TABLE channel ADD COLUMN %s DATETIME;", "lastReadDate"));
            }
        } catch (SQLException e) {
            ErrorLogger.logError("KANTA-CONNECT", e.getMessage(), e);
        }

        try {
            if (oldDbVersion < 9 && !hasColumn("updateUserInfoDate", "participant", sqLiteDatabase)) {
                getParticipantDao().
                        executeRaw(String.format("ALTER TABLE participant ADD COLUMN %s DATETIME;", "updateUserInfoDate"));
            }
        } catch (SQLException e) {
            ErrorLogger.logError("KANTA-CONNECT", e.getMessage(), e);
        }

        try {
            // The default is the enum name CONVERSATION, so every existing channel reads as that
            // type.
            if (oldDbVersion < 10 && !hasColumn("channel_type", "channel", sqLiteDatabase)) {
                getChannelDao().
                        executeRaw(String.format("ALTER TABLE channel ADD COLUMN %s VARCHAR DEFAULT \"%s\";", "channel_type", ChannelType.CONVERSATION.name()));
            }
        } catch (SQLException e) {
            ErrorLogger.logError("KANTA-CONNECT", e.getMessage(), e);
        }

        // The old tables are dropped only when hasTable finds them, and three participant columns
        // are added before any participant is rewritten.
        if (oldDbVersion < 12) {
            try {
                if (hasTable("addressbook", sqLiteDatabase)) {
                    sqLiteDatabase.rawExecSQL("DROP TABLE addressbook");
                }
                if (hasTable("personalcontact", sqLiteDatabase)) {
                    sqLiteDatabase.rawExecSQL("DROP TABLE personalcontact");
                }
                if (!hasColumn("participantType", "participant", sqLiteDatabase)) {
                    getParticipantDao().
                            executeRaw(String.format("ALTER TABLE participant ADD COLUMN %s INTEGER;", "participantType"));
                }
                if (!hasColumn("queryChannel", "participant", sqLiteDatabase)) {
                    getParticipantDao().
                            executeRaw(String.format("ALTER TABLE participant ADD COLUMN %s VARCHAR REFERENCES channel(%s);", "queryChannel", "_id"));
                }
                if (!hasColumn("voucherId", "participant", sqLiteDatabase)) {
                    getParticipantDao().
                            executeRaw(String.format("ALTER TABLE participant ADD COLUMN %s INTEGER;", "voucherId"));
                }
                // Runs after the columns above exist, because each updated participant is written
                // with its participantType.
                final List<Participant> participants = getParticipantDao().queryForAll();
                for (final Participant participant : participants) {
                    participant.setParticipantType(ParticipantType.NORMAL);
                    ParticipantManager.getInstance().updateParticipant(participant);
                }
                // The location table is created here for databases older than 12. New databases
                // get it from onCreate.
                TableUtils.createTableIfNotExists(connectionSource, Location.class);
            } catch (final SQLException e) {
                ErrorLogger.logError("KANTA-CONNECT", e.getMessage(), e);
            }
        }

        try {
            if (oldDbVersion < 13 && !hasColumn("isSilent", "channel", sqLiteDatabase)) {
                getChannelDao().
                        executeRaw(String.format("ALTER TABLE channel ADD COLUMN %s BIT DEFAULT 0;", "isSilent"));
            }
        } catch (final SQLException e) {
            ErrorLogger.logError("KANTA-CONNECT", e.getMessage(), e);
        }

        try {
            if (oldDbVersion < 14 && !hasColumn("hasLeft", "channel", sqLiteDatabase)) {
                getChannelDao().
                        executeRaw(String.format("ALTER TABLE channel ADD COLUMN %s INTEGER DEFAULT 0;", "hasLeft"));
            }
        } catch (final SQLException e) {
            ErrorLogger.logError("KANTA-CONNECT", e.getMessage(), e);
        }

        // Copies the stored block-sync time to the channel-sync key. A value of 0 (the default
        // when the key is absent) is skipped, so the channel key is not overwritten with 0.
        if (oldDbVersion < 21) {
            final SharedPreferences sharedPrefs = KantaApplication.getInstance().getApplicationContext().getSharedPreferences("kanta.prefs", Context.MODE_PRIVATE);

            final long lastBlockSyncDate = sharedPrefs.getLong("last.block.sync.date", 0L);
            if (lastBlockSyncDate > 0) {
                sharedPrefs.edit().putLong("last.channels.sync.date", lastBlockSyncDate).apply();
            }
        }

        // Creates pinsettings if needed, then adds each column with its own default (isEnabled 1,
        // pinDelay 0, id 0, the others null), and finally indexes participant.participantType.
        if (oldDbVersion < 30) {
            try {
                TableUtils.createTableIfNotExists(connectionSource, PinSettings.class);

                if (!hasColumn("pincode", "pinsettings", sqLiteDatabase)) {
                    getPinSettingsDao().
                            executeRaw(String.format("ALTER TABLE pinsettings ADD COLUMN %s VARCHAR DEFAULT null;", "pincode"));
                }
                if (!hasColumn("lastSession", "pinsettings", sqLiteDatabase)) {
                    getPinSettingsDao().
                            executeRaw(String.format("ALTER TABLE pinsettings ADD COLUMN %s DATETIME DEFAULT null;", "lastSession"));
                }
                if (!hasColumn("isEnabled", "pinsettings", sqLiteDatabase)) {
                    getPinSettingsDao().
                            executeRaw(String.format("ALTER TABLE pinsettings ADD COLUMN %s BIT DEFAULT 1;", "isEnabled"));
                }
                if (!hasColumn("pinDelay", "pinsettings", sqLiteDatabase)) {
                    getPinSettingsDao().
                            executeRaw(String.format("ALTER TABLE pinsettings ADD COLUMN %s INTEGER DEFAULT 0;", "pinDelay"));
                }
                if (!hasColumn("id", "pinsettings", sqLiteDatabase)) {
                    getPinSettingsDao().
                            executeRaw(String.format("ALTER TABLE pinsettings ADD COLUMN %s INTEGER DEFAULT 0;", "id"));
                }
                getParticipantDao().
                        executeRaw(String.format("CREATE INDEX IF NOT EXISTS participant_participantType_idx ON participant (%s);", "participantType"));
            } catch (final SQLException e) {
                ErrorLogger.logError("KANTA-CONNECT", e.getMessage(), e);
            }
        }
        // Moves photo blobs out of the participant table into participantimages. Table creation
        // and the column add sit in separate try blocks, so one failing does not skip the other
        // attempt.
        if (oldDbVersion < 31) {
            try {
                TableUtils.createTableIfNotExists(connectionSource, ParticipantImages.class);
            } catch (SQLException e) {
                ErrorLogger.logError("KANTA-CONNECT", e.getMessage(), e);
            }
            try {
                if (!hasColumn("participantImagesId", "participant", sqLiteDatabase)) {
                    getParticipantDao().
                            executeRaw(String.format("ALTER TABLE participant ADD COLUMN %s VARCHAR REFERENCES participantimages(%s);", "participantImagesId", "_id"));
                }

            } catch (SQLException e) {
                ErrorLogger.logError("KANTA-CONNECT", e.getMessage(), e);

            }
            Cursor cursor = null;
            try {
                // The old blob columns are read with a raw cursor, one row per participant.
                String getParticipants = "SELECT _id, photo, thumbnailPhoto FROM participant";
                cursor = sqLiteDatabase.rawQuery(getParticipants, null);

                int idIx = cursor.getColumnIndex("_id");
                int photoIx = cursor.getColumnIndex("photo");
                int thumbIx = cursor.getColumnIndex("thumbnailPhoto");

                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    String participantId = cursor.getString(idIx);
                    byte[] thumbNail = cursor.getBlob(thumbIx);
                    byte[] photo = cursor.getBlob(photoIx);

                    // Only rows that have both blobs are moved. A row with just one of them keeps
                    // it in place and gets no images link.
                    if (thumbNail != null && photo != null) {
                        ParticipantImages participantImages = new ParticipantImages();
                        participantImages.setParticipantId(participantId);
                        participantImages.setParticipantPhoto(photo);
                        participantImages.setParticipantThumbnail(thumbNail);

                        // The images row carries the participant's id. getParticipantPhoto and
                        // getParticipantThumbnail later look rows up by _id equal to that id.
                        getParticipantImagesDao().createOrUpdate(participantImages);

                        // The old blobs are cleared only after the copy has been written. The
                        // participant is then linked to the new row through the
                        // participantImagesId column added above.
                        getParticipantDao().
                                executeRaw("UPDATE participant SET photo = NULL, thumbnailPhoto = NULL WHERE _id = ?", participantImages.getParticipantId());
                        final QueryBuilder<Participant, UUID> participantQueryBuilder = getParticipantDao().queryBuilder();
                        participantQueryBuilder.where().eq("_id", participantId);
                        // The cursor row came from the same table, so this lookup targets an
                        // existing participant.
                        final Participant participant = participantQueryBuilder.queryForFirst();
                        participant.setParticipantImages(participantImages);
                        getParticipantDao().update(participant);
                    }
                }
            } catch (SQLException e) {
                ErrorLogger.logError("KANTA-CONNECT", e.getMessage(), e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // The flag must be set before getPassword is called, so that getPassword returns the
        // Android-ID hash. changePassword then re-encrypts the file under that key, which matches
        // what every later open will use.
        if (oldDbVersion < 33) {
            markUpdateCheckDone();
            sqLiteDatabase.changePassword(getPassword());
        }

        // Adds the service-related participant columns and channel.readOnly before any service
        // participant is rewritten with them.
        if (oldDbVersion < 35) {
            try {
                TableUtils.createTableIfNotExists(connectionSource, ServiceParticipantFlag.class);

                if (!hasColumn("serviceFlags", "participant", sqLiteDatabase)) {
                    getParticipantDao().executeRaw(String.format("ALTER TABLE participant ADD " +
                                    "COLUMN %s INTEGER references serviceparticipantflag(%s);", "serviceFlags",
                            "id"));
                }

                if (!hasColumn("serviceState", "participant", sqLiteDatabase)) {
                    getParticipantDao().
                            executeRaw(String.format("ALTER TABLE participant ADD COLUMN %s INTEGER;", "serviceState"));
                }
                if (!hasColumn("serviceDescription", "participant", sqLiteDatabase)) {
                    getParticipantDao().
                            executeRaw(String.format("ALTER TABLE participant ADD COLUMN %s VARCHAR(120);", "serviceDescription"));
                }
                if (!hasColumn("serviceIdentifier", "participant", sqLiteDatabase)) {
                    getParticipantDao().
                            executeRaw(String.format("ALTER TABLE participant ADD COLUMN %s VARCHAR(60);", "serviceIdentifier"));
                }
                if (!hasColumn("htmlInfoMessage", "participant", sqLiteDatabase)) {
                    getParticipantDao().
                            executeRaw(String.format("ALTER TABLE participant ADD COLUMN %s VARCHAR;", "htmlInfoMessage"));
                }
                if (!hasColumn("verified", "participant", sqLiteDatabase)) {
                    getParticipantDao().
                            executeRaw(String.format("ALTER TABLE participant ADD COLUMN %s INTEGER DEFAULT 1;", "verified"));
                }
                if (!hasColumn("readOnly", "channel", sqLiteDatabase)) {
                    getChannelDao().
                            executeRaw(String.format("ALTER TABLE channel ADD COLUMN %s INTEGER DEFAULT 0;", "readOnly"));
                }
                // Every participant of type SERVICE gets one CONTACT_SEARCH service-hook flag row.
                // It is also set active, not removed and not blocked, with a fixed service
                // identifier.
                final Dao<Participant, UUID> participantDao = getInstance().getParticipantDao();
                final Dao<ServiceParticipantFlag, Long> sparticipantFlagDao = getInstance().getServiceParticipantFlagDao();
                final PreparedQuery<Participant> preparedQuery = participantDao.queryBuilder().where().eq("participantType", ParticipantType.SERVICE).prepare();
                final List<Participant> servicesToUpdate = participantDao.query(preparedQuery);
                for (final Participant servicesWithoutState : servicesToUpdate) {
                    final ServiceParticipantFlag serviceParticipantFlag = new ServiceParticipantFlag();
                    serviceParticipantFlag.setParticipant(servicesWithoutState);
                    serviceParticipantFlag.setServiceFlagType(ServiceFlagType.SERVICE_HOOK);
                    serviceParticipantFlag.setServiceFlag(ServiceFlag.CONTACT_SEARCH);
                    serviceParticipantFlag.setName("Contacten zoeken");
                    sparticipantFlagDao.create(serviceParticipantFlag);
                    servicesWithoutState.setServiceState(ServiceState.ACTIVE);
                    servicesWithoutState.setRemoved(false);
                    servicesWithoutState.setIsBlocked(false);
                    servicesWithoutState.setServiceIdentifier("kanta-adresboek");
                    ParticipantManager.getInstance().updateParticipant(servicesWithoutState);
                }
            } catch (SQLException e) {
                ErrorLogger.logError("KANTA-CONNECT", "Error in migration", e);
            }
        }
        // Wraps the index creation in a transaction with transactionListener.
        // setTransactionSuccessful is reached only if the SQL succeeds, so on failure
        // endTransaction rolls back and onRollback is logged.
        if (oldDbVersion < 38) {
            try {
                sqLiteDatabase.beginTransactionWithListener(transactionListener);
                getParticipantDao().
                        executeRaw(String.format("CREATE INDEX IF NOT EXISTS participant__id_idx ON participant (%s);", "_id"));

                sqLiteDatabase.setTransactionSuccessful();
            } catch (final SQLException e) {
                ErrorLogger.logError("KANTA-CONNECT", "Error in migration", e);
            } finally {
                sqLiteDatabase.endTransaction();
            }
        }
    }

    /**
     * commit() writes synchronously, so the flag is stored before the version-33 step calls
     * getPassword and re-keys the file.
     */
    private void markUpdateCheckDone() {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(updateCheckKey, true);
        editor.commit();
    }

    /**
     * Checks the file path Android assigns to the database name. This does not open the database.
     */
    private static boolean databaseExists(final Context context, final String databaseName) {
        final File databasePath = context.getDatabasePath(databaseName);
        return databasePath.exists();
    }

    /**
     * True only when the file exists and the flag is unset. No file gives false, so a new database
     * gets the Android-ID key. File plus flag also gives false. File without flag gives true,
     * which selects the build-string key.
     */
    private boolean needsPasswordMigration() {
        final boolean databaseExists = databaseExists(KantaApplication.getInstance().getApplicationContext(), DB_NAME);
        return databaseExists && !preferences.getBoolean(updateCheckKey, false);
    }

    /**
     * Returns the participantPhoto blob for the images row whose _id equals the participant id. If
     * there is no row, or on any exception, the empty array is returned. If several rows match,
     * the last one read wins.
     */
    public byte[] getParticipantPhoto(final UUID participantId) {
        byte[] image = new byte[0];
        Cursor cursor = null;
        String getParticipantImages = "";
        try {
            getParticipantImages = "SELECT participantPhoto FROM participantimages WHERE _id = '" + participantId.toString() + "'";
            // Opens the database with the key getPassword gives at the time of each call.
            final SQLiteDatabase db = this.getReadableDatabase(getPassword());

            cursor = db.rawQuery(getParticipantImages, null);

            int photoIx = cursor.getColumnIndex("participantPhoto");

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                image = cursor.getBlob(photoIx);
            }
        } catch (final Exception e) {
            // fall back to the image read so far
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return image;
    }

    /**
     * Same lookup as getParticipantPhoto, but it reads participantThumbnail instead.
     */
    public byte[] getParticipantThumbnail(final UUID participantId) {
        byte[] image = new byte[0];
        Cursor cursor = null;
        try {
            String getParticipantImages = "SELECT participantThumbnail FROM participantimages WHERE _id = '" + participantId.toString() + "'";
            final SQLiteDatabase db = this.getReadableDatabase(getPassword());

            cursor = db.rawQuery(getParticipantImages, null);

            int photoIx = cursor.getColumnIndex("participantThumbnail");

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                image = cursor.getBlob(photoIx);
            }
        } catch (final Exception e) {
            // fall back to the image read so far
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return image;
    }

    /**
     * Check if a table has a specific column
     *
     * @param column Column name
     * @param table  Table name
     * @return Does this table have this column
     */
    private boolean hasColumn(final String column, final String table, final SQLiteDatabase sqLiteDatabase) {
        final Cursor cursor = sqLiteDatabase.rawQuery(String.format("PRAGMA table_info(%s)", table), null);

        // Placing the cursor before the first row lets the moveToNext loop visit row 0 too.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            if (cursor.getString(cursor.getColumnIndex("name")).equals(column)) {
                cursor.close();
                return true;
            }
        }
        cursor.close();
        return false;
    }

    private boolean hasTable(final String column, final SQLiteDatabase sqLiteDatabase) {
        final Cursor cursor = sqLiteDatabase.rawQuery(String.format("PRAGMA table_info(%s)", column), null);
        final boolean open = cursor.getCount() > 0;
        cursor.close();
        return open;
    }

    /**
     * Each getter goes through createDao, so SQL failures surface as IllegalStateException rather
     * than a checked exception.
     */
    public Dao<Channel, UUID> getChannelDao() {
        return createDao(Channel.class);
    }

    public Dao<Message, UUID> getMessageDao() {
        return createDao(Message.class);
    }

    public Dao<Participant, UUID> getParticipantDao() {
        return createDao(Participant.class);
    }

    public Dao<PinSettings, String> getPinSettingsDao() {
        return createDao(PinSettings.class);
    }

    public Dao<ParticipantKeys, String> getParticipantKeysDao() {
        return createDao(ParticipantKeys.class);
    }

    public Dao<ParticipantImages, String> getParticipantImagesDao() {
        return createDao(ParticipantImages.class);
    }

    public Dao<ParticipantChannel, Long> getParticipantChannelDao() {
        return createDao(ParticipantChannel.class);
    }

    public Dao<UserBlock, String> getUserBlockDao() {
        return createDao(UserBlock.class);
    }

    public Dao<Location, Long> getLocationDao() {
        return createDao(Location.class);
    }

    public Dao<ServiceParticipantFlag, Long> getServiceParticipantFlagDao() {
        return createDao(ServiceParticipantFlag.class);
    }

    /**
     * D is inferred from the caller's declared type. Every DAO returned gets an LRU object cache
     * holding up to 100 entities. A SQLException is logged and rethrown as IllegalStateException,
     * so callers never receive null.
     */
    public <D extends Dao<T, ?>, T> D createDao(final Class<T> clazz) {
        D dao = null;
        try {
            dao = DaoManager.createDao(getConnectionSource(), clazz);
            dao.setObjectCache(new LruObjectCache(100));
        } catch (final SQLException e) {
            ErrorLogger.logError(getClass().getName(), "Failed creating dao", e);
            throw new IllegalStateException("Failed creating dao", e);
        }
        return dao;
    }
}
