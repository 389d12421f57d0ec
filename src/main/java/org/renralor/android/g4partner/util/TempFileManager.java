package org.renralor.android.g4partner.util;

import android.content.Context;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.renralor.android.g4partner.model.PoiReszletek;

public class TempFileManager {

    private Context context;
    private final Gson gson;

    public TempFileManager(Context context){
        this.context = context;
        gson = new Gson();
    }

    /**
     * Save an object as JSON to the cache directory. The name (fullFileName) will be appended with ".dat" at the end.
     * @param fullFileName The name of the file inside the cache directory
     * @param object The object to save
     * @throws IOException When fail on file writer
     */
    public void saveToTempFile(String fullFileName, ArrayList<PoiReszletek> object) throws IOException {
        // ".dat" is appended, so "pois" becomes "pois.dat" in the cache directory, which the
        // system may purge when storage is low.
        File file = new File(context.getCacheDir(), fullFileName + ".dat");

        if(file.exists()){
            file.delete();
        }

        file.createNewFile();
        BufferedWriter writer = new BufferedWriter(new FileWriter(file));
        try {
            writer.write(gson.toJson(object));
            writer.flush();
        } finally {
            writer.close();
        }
    }

    /**
     * Get an object from a file in the cache directory. ".dat" is appended to the name.
     * @param fullFileName The name of the file inside the cache directory, without ".dat"
     * @param returnType The expected return type
     * @param <T> Return type
     * @return An object fetched from a file
     * @throws FileNotFoundException When file is not exists
     */
    public <T> T getFromTempFile(String fullFileName, Type returnType) throws FileNotFoundException {

        // Throws FileNotFoundException if saveToTempFile has not written this name yet. Gson
        // returns null when the file is empty.
        File file = new File(context.getCacheDir(), fullFileName + ".dat");

        BufferedReader reader = new BufferedReader(new FileReader(file));

        try {
            return gson.fromJson(reader, returnType);
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                // Closing a reader that was only read from loses nothing.
            }
        }
    }
}
