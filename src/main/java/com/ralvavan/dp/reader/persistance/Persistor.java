package com.ralvavan.dp.reader.persistance;

import android.content.Context;

import com.ralvavan.AFDebugTools.Log;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Persistence using GSON
 * 
 */
public class Persistor
{
    /**
     * Converters are keyed by the exact runtime class of the default value, so only Integer,
     * Float, Double and Boolean defaults can be converted.
     */
    private static HashMap<Class<?>, StringConverter<?>> _converterMap = new ConverterMap();

    private static Persistor _instance;
    private Context _context;
    private Map<String, Map<String, String>> _entries;
    private String _filePath;

    public interface StringConverter<T>
    {
        /**
         * Converte the provided {@link String} to the desired type
         * 
         * @param propertieValue
         *        the {@link String} used to build the new object
         * @param defaultValue
         *        the default value
         * @return The new object built converting the provided {@link String}
         */
        public T convert(String propertieValue, T defaultValue);
    }

    /**
     * Lazily creates one shared instance. The context passed on later calls is ignored once the
     * instance exists.
     */
    public static Persistor getInstance(Context context)
    {
        if (_instance == null)
        {
            _instance = new Persistor(context);
        }

        return _instance;
    }

    /**
     * Saves the current entries before dropping the instance, so the next getInstance starts from
     * what is on disk.
     */
    public static void releaseInstance()
    {
        if (_instance != null)
        {
            _instance.save();
        }

        _instance = null;
    }

    /**
     * Entries start empty and nothing is read from disk until initialize is called. A Persistor
     * that is never initialized stays purely in memory.
     */
    public Persistor(Context context)
    {
        _context = context;
        this._entries = new HashMap<String, Map<String, String>>();
    }

    /**
     * Must run before save, because save builds its file path from _filePath.
     */
    public void initialize(String filePath)
    {
        this._filePath = filePath;

        load();
    }

    /**
     * Reads "<filePath>/.readerpersistence". A missing, empty or unparsable file leaves an empty
     * map rather than null.
     */
    protected void load()
    {
        File file = new File(_filePath + File.separator + ".readerpersistence");
        if (file.exists())
        {
            StringBuilder stringBuilder = new StringBuilder();

            FileInputStream fis = null;
            try
            {
                fis = new FileInputStream(file);
                int content;
                while ((content = fis.read()) != -1)
                {
                    // Each byte becomes one char, so only single-byte characters come back intact.
                    stringBuilder.append((char) content);
                }
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (fis != null)
                {
                    try
                    {
                        fis.close();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            Gson jsonParser = new Gson();
            // Gson fills a raw HashMap here, so nested values are whatever Gson builds for JSON
            // objects and strings, not typed maps.
            try
            {
                this._entries = jsonParser.fromJson(stringBuilder.toString(), HashMap.class);
            }
            catch (JsonParseException e)
            {
                this._entries = null;
            }

            // Gson returns null for empty input, for example when the file exists but has zero
            // bytes.
            if (this._entries == null)
            {
                Log.w("EntriesPersistor", "Problem when load JSON in .readerpersistence file.");
                this._entries = new HashMap<String, Map<String, String>>();
            }
        }
        else
        {
            this._entries = new HashMap<String, Map<String, String>>();
        }
    }

    /**
     * Overwrites the whole file with the current entries as JSON. I/O failures are printed and not
     * reported to the caller.
     */
    protected void save()
    {
        Gson json = new Gson();
        String parameterJSON = json.toJson(this._entries);

        File file = new File(_filePath + File.separator + ".readerpersistence");

        BufferedOutputStream bufferOut = null;
        try
        {
            FileOutputStream fos = new FileOutputStream(file, false);

            byte[] buffer = new byte[8192];
            bufferOut = new BufferedOutputStream(fos, buffer.length);
            bufferOut.write(parameterJSON.getBytes());
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (bufferOut != null)
            {
                try
                {
                    // Flushing before close pushes the buffered bytes to the file.
                    bufferOut.flush();
                    bufferOut.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public void addEntry(String entryKey, Map<String, String> entry)
    {
        // Stores the map by reference, so later changes made by the caller are kept and saved.
        this._entries.put(entryKey, entry);
    }

    public Map<String, String> getEntry(String key)
    {
        return this._entries.get(key);
    }

    /**
     * Try to convert a {@link String} propertie from the provided key to the type of defaultVal
     * 
     * @param key
     *        The key used to find the {@link String} which is the target propertie
     * @param propertieKey
     *        The propertie key to retrieve
     * @param defaultVal
     *        A default value used if either the key is not find or the conversion failed
     * @return An object of the same type of the defaultVal previously performed by the
     *         {@link StringConverter} for the type T
     */
    public <T> T getEntry(String key, String propertieKey, T defaultVal)
    {
        Map<String, String> properties = this.getEntry(key);

        T result = defaultVal;
        if (properties != null)
        {
            String propertie = properties.get(propertieKey);
            if (propertie != null)
            {
                // A null defaultVal throws here. A type with no converter returns defaultVal
                // unchanged.
                StringConverter<T> conv = getStringConverter((Class<T>) defaultVal.getClass());
                if (conv != null)
                {
                    result = conv.convert(propertie, defaultVal);
                }
            }
        }

        return result;
    }

    /**
     * Provide the current {@link StringConverter} for the provided type
     * 
     * @param clazz
     *        The target type
     * @return The {@link StringConverter} for the provided type
     */
    public static <T> StringConverter<T> getStringConverter(Class<T> clazz)
    {
        StringConverter<T> conv = null;
        if (_converterMap.containsKey(clazz))
        {
            conv = (StringConverter<T>) _converterMap.get(clazz);
        }
        return conv;
    }
}
