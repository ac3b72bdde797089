/*
 * Persists per-book audio player state and a few global values in one private SharedPreferences
 * file. Most keys are built by appending the book id to a fixed prefix, so "audioIndex" for book
 * 12 is stored under "audioIndex12". Each store method writes one key and calls apply. Each load
 * method reopens the file and returns a fixed default when the key is absent: -1 for integers,
 * null for strings, false for booleans and 0 for the dummy value. The audio list is kept as a Gson
 * JSON string. clearBookCache resets one book's player keys, while clearCachedAudioPlaylist wipes
 * every key in the file.
 */
package com.zendanor.audioebookreader;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class StorageUtil {

    /**
     * Name of the preferences file that every method opens; changing it makes values saved under
     * the old name unreachable.
     */
    private final String STORAGE = "com.lexisnexis.lexread.audioplayer.STORAGE";
    private Context context;
    /**
     * Every method reassigns this before using it, so it only caches the last opened handle and
     * carries no state between calls.
     */
    private SharedPreferences preferences;

    public StorageUtil(Context context ){
        this.context = context;
    }

    /**
     * Serializes the list with Gson and saves it as a string under "audioArrayList" plus the book
     * id. apply updates the in-memory preferences at once and writes to disk in the background, so
     * a loadAudio call right after this one sees the new list.
     */
    public void storeAudio(ArrayList<Audio> arrayList, int bookId){
        preferences = context.getSharedPreferences(STORAGE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(arrayList);
        editor.putString("audioArrayList"+bookId,json);
        editor.apply();

    }

    /**
     * Returns null when nothing is stored, because the getString default is null and Gson returns
     * null for null input. The TypeToken carries the ArrayList<Audio> element type, so Gson builds
     * Audio elements rather than generic objects.
     */
    public ArrayList<Audio> loadAudio(int bookId)
    {
        preferences = context.getSharedPreferences(STORAGE,Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = preferences.getString("audioArrayList" + bookId, null);
        Type type = new TypeToken<ArrayList<Audio>>(){}.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Kept apart from the currentAudioIndex key; clearBookCache resets both to -1.
     */
    public void storeAudioIndex(int index, int bookId){
        preferences = context.getSharedPreferences(STORAGE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("audioIndex"+bookId,index);
        editor.apply();
    }

    public int loadAudioIndex (int bookId) {

        preferences = context.getSharedPreferences(STORAGE,Context.MODE_PRIVATE);
        return preferences.getInt("audioIndex"+bookId,-1);//return -1 if no data found

    }

    /**
     * Tag values are plain ints chosen by callers; a load result of -1 means nothing was stored or
     * clearBookCache reset it.
     */
    public void storePlayPauseButtonTag(int playPauseButtonTag, int bookId){
        preferences = context.getSharedPreferences(STORAGE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("playPauseButtonTag"+bookId,playPauseButtonTag);
        editor.apply();

    }

    public int loadPlayPauseButtonTag(int bookId)
    {
        preferences = context.getSharedPreferences(STORAGE,Context.MODE_PRIVATE);
        return preferences.getInt("playPauseButtonTag"+bookId,-1);
    }

    public void storeFullScreenPlayPauseButtonTag(int fullScreenPlayPauseButtonTag, int bookId){

        preferences = context.getSharedPreferences(STORAGE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("fullScreenPlayPauseButtonTag"+bookId,fullScreenPlayPauseButtonTag);
        editor.apply();
    }

    public int loadFullScreenPlayPauseButtonTag(int bookId)
    {
        preferences = context.getSharedPreferences(STORAGE,Context.MODE_PRIVATE);
        return preferences.getInt("fullScreenPlayPauseButtonTag"+bookId,-1);
    }

    /**
     * The list tag is a string, and passing null removes the key. clearBookCache relies on this,
     * and the next load then returns null.
     */
    public void storeListPlayPauseButtonTag(String listPlayPauseButtonTag, int bookId){

        preferences = context.getSharedPreferences(STORAGE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("listPlayPauseButtonTag"+bookId,listPlayPauseButtonTag);
        editor.apply();
    }

    public String loadListPlayPauseButtonTag(int bookId)
    {
        preferences = context.getSharedPreferences(STORAGE,Context.MODE_PRIVATE);
        return preferences.getString("listPlayPauseButtonTag"+bookId,null);
    }

    public void storeisFullScreenPlayerVisible(boolean isFullScreenPlayerVisible, int bookId){

        preferences = context.getSharedPreferences(STORAGE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isFullScreenPlayerVisible"+bookId,isFullScreenPlayerVisible);
        editor.apply();
    }

    public boolean loadisFullScreenPlayerVisible(int bookId)
    {
        preferences = context.getSharedPreferences(STORAGE,Context.MODE_PRIVATE);
        return preferences.getBoolean("isFullScreenPlayerVisible"+bookId,false);
    }

    public void storeCurrentAudioIndex(int currentAudioIndex, int bookId){

        preferences = context.getSharedPreferences(STORAGE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("currentAudioIndex"+bookId,currentAudioIndex);
        editor.apply();

    }


    public int loadCurrentAudioIndex(int bookId ) {

        preferences = context.getSharedPreferences(STORAGE,Context.MODE_PRIVATE);
        return preferences.getInt("currentAudioIndex"+bookId,-1);//return -1 if no data found

    }

    /**
     * Global flag with no book id in its key, so one value is shared by every book.
     */
    public void storeCurrentBookDeleted(boolean bookDeleted){

        preferences = context.getSharedPreferences(STORAGE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("bookDeleted",bookDeleted);
        editor.apply();

    }

    public boolean loadCurrentBookDeleted () {

        preferences = context.getSharedPreferences(STORAGE,Context.MODE_PRIVATE);
        return preferences.getBoolean("bookDeleted",false);

    }

    public void storeDummyVarToAvoidFirstPlay(int dummyToAvoidFirstPlay){

        preferences = context.getSharedPreferences(STORAGE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("dummyToAvoidFirstPlay",dummyToAvoidFirstPlay);
        editor.apply();

    }

    /**
     * Reads one global key that does not include bookId, and returns 0 until some value has been
     * stored.
     */
    public int loadDummyVarToAvoidFirstPlay (int bookId) {

        preferences = context.getSharedPreferences(STORAGE,Context.MODE_PRIVATE);
        return preferences.getInt("dummyToAvoidFirstPlay",0);

    }

    /**
     * clear removes every key in the file, not just playlists: every book's state plus the user
     * id, database name, titles and image URLs. commit writes synchronously and blocks until the
     * file is saved, unlike the apply used elsewhere.
     */
    public void clearCachedAudioPlaylist() {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();

    }

    /**
     * Resets one book's player keys to their load defaults, so later loads behave as if nothing
     * was saved: indices and tags read -1, visibility reads false and the list tag reads null. The
     * audio list is saved as the JSON text of null, which loadAudio turns back into null. Title,
     * image URL and book id keys are left in place. Each call applies its own edit, so this is
     * seven separate writes.
     */
    public void clearBookCache(int bookId) {

        storeCurrentAudioIndex(-1,bookId);
        storeAudioIndex(-1,bookId);
        storePlayPauseButtonTag(-1,bookId );
        storeFullScreenPlayPauseButtonTag(-1,bookId );
        storeisFullScreenPlayerVisible(false,bookId );
        storeListPlayPauseButtonTag(null,bookId );
        storeAudio(null,bookId );
    }

    public void storeBookTitle(String bookTitle, int bookId){
        preferences = context.getSharedPreferences(STORAGE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("bookTitle"+bookId,bookTitle);
        editor.apply();
    }

    public String loadBookTitle(int bookId)
    {
        preferences = context.getSharedPreferences(STORAGE,Context.MODE_PRIVATE);
        return preferences.getString("bookTitle"+bookId,null);
    }

    /**
     * Global value without a book suffix, shared by all books; clearCachedAudioPlaylist removes it
     * but clearBookCache does not.
     */
    public void storeDBname(String dbName){
        preferences = context.getSharedPreferences(STORAGE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("dbName",dbName);
        editor.apply();
    }

    public String loadDBname()
    {
        preferences = context.getSharedPreferences(STORAGE,Context.MODE_PRIVATE);
        return preferences.getString("dbName",null);
    }

    public void storeUserId(String userId){
        preferences = context.getSharedPreferences(STORAGE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("userId",userId);
        editor.apply();
    }

    public String loadUserId()
    {
        preferences = context.getSharedPreferences(STORAGE,Context.MODE_PRIVATE);
        return preferences.getString("userId",null);
    }

    /**
     * Key and value both come from the id. storeBookId(7) writes "bookId7" = 7, so loadBookId(7)
     * returns 7 once stored and -1 otherwise, which makes it a check that the book was saved.
     */
    public void storeBookId(int bookId){
        preferences = context.getSharedPreferences(STORAGE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("bookId"+bookId,bookId);
        editor.apply();
    }

    public int loadBookId(int bookId)
    {
        preferences = context.getSharedPreferences(STORAGE,Context.MODE_PRIVATE);
        return preferences.getInt("bookId"+bookId,-1);
    }

    public void storeBookImageUrl(String bookImageUrl, int bookId){
        preferences = context.getSharedPreferences(STORAGE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("bookImageUrl"+bookId,bookImageUrl);
        editor.apply();
    }

    public String loadBookImageUrl(int bookId)
    {
        preferences = context.getSharedPreferences(STORAGE,Context.MODE_PRIVATE);
        return preferences.getString("bookImageUrl"+bookId,null);
    }

}
