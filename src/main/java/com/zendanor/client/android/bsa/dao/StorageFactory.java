package com.zendanor.client.android.bsa.dao;

import android.content.Context;
import android.util.Log;

import com.zendanor.client.android.bsa.dao.impl.SqliteStorageImpl;

/**
 * This factory class is used to provide objects of type Storage through
 * getInstance method
 */
public class StorageFactory {

	/** The Storage object. **/
	private Storage storage;
	private Context context;

	private static StorageFactory factory;
	/**
	 * Constructor to initialize the factory object
	 * 
	 * @param context
	 */
	private StorageFactory(Context context) {
		this.context = context;
	}

	/**
	 * getter to get the factory instance
	 * 
	 * @param context
	 * @return {@link StorageFactory} Returns the factory instance.
	 */
	public static StorageFactory getInstance(Context context) {
		// Not synchronized. The first call creates the factory; later calls only swap in the new
		// Context.
		if (factory == null)
			factory = new StorageFactory(context);
		else
			factory.updateContext(context);
		return factory;
	}

	/**
	 * A method to return the storage object
	 * 
	 * @return {@link Storage} Returns the storage object
	 */
	public Storage getStorage() {
		// Built once. Later updateContext calls do not rebuild it, so it keeps the Context it was
		// created with.
		if(storage==null){
			// A failed attempt leaves storage null, so the next call tries again.
			try {
				storage = new SqliteStorageImpl(context,
						context.getContentResolver());
			} catch (Exception ex) {
				// storage stays null when it can't be created
				Log.e("StorageFactory", "Unable to create storage", ex);
			}
		}
		return storage;
	}

	public void updateContext(Context context) {
		this.context = context;
	}
}
