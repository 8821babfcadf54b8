/*
 * Edits the JSON product file used by the Amazon SDK tester app on external storage, so that test
 * purchases can find their products. The constructor checks that the tester package is installed
 * and, if it is, loads the file into jsonProducts; reading creates an empty file when none exists.
 * addProductIfNeeded adds a zero-priced entitled item for each new id and rewrites the file
 * through save. File and JSON failures are caught and leave a message in errorMessage, and
 * isLoaded tells whether the product object is available.
 */
package com.ralvavan.inapp.amazon;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AFAmazonTesterAccess  {

    /* Definition of public static constants
    -------------------------------------------------*/
    public static final String CONFIG_FILE_NAME = "amazon.sdktester.json";
    /**
     * Absolute path of the config file at the root of external storage, computed once when the
     * class loads.
     */
    public static final String CONFIG_FILE_PATH = Environment.getExternalStorageDirectory() + File.separator + AFAmazonTesterAccess.CONFIG_FILE_NAME;

    public static final String AMAZON_SDK_CLIENT_PACKAGE_NAME = "com.amazon.mas.test";

    /**
     * Maps product id to item JSON; stays null until load parses the file, which is what isLoaded
     * checks.
     */
    private JSONObject jsonProducts = null;
    /**
     * Holds the latest failure; later failures overwrite earlier ones and nothing resets it.
     */
    private String errorMessage = null;

    public AFAmazonTesterAccess(Context context) {
        if (checkSDKTester(context)) {
            load();
        }
    }

    private boolean checkSDKTester(Context context) {
        List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(0);

        boolean found = false;
        // Stops at the first installed package whose name matches, ignoring case.
        for (int appIndex = 0; !found && appIndex < apps.size(); ++appIndex) {
            if (apps.get(appIndex).packageName.equalsIgnoreCase(AFAmazonTesterAccess.AMAZON_SDK_CLIENT_PACKAGE_NAME)) {
                found = true;
            }
        }

        if (!found) {
            errorMessage = "Amazon SDK Tester :\n Application Amazon Test Client not found!";
        }

        return found;
    }

    public void addProductIfNeeded(String id, String type, String payload) {
        // Does nothing until the file has loaded or when the id is already present, so each sku is
        // written once.
        if (jsonProducts != null && !jsonProducts.has(id)) {
            AFAmazonTesterItem testerItem = new AFAmazonTesterItem(id);
            testerItem.setPrice(0.0f);
            testerItem.setTitle("Fake Title");
            testerItem.setSmallIconUrl("http://www.fake.url");
            testerItem.setType("ENTITLED");
            testerItem.setDescription(payload);

            try {
                // Even when put fails, the file is still rewritten below with the current
                // products.
                jsonProducts.put(id, testerItem.toJsonObject());
            } catch (JSONException e) {
                errorMessage = "Amazon SDK Tester :\n Can't add item in config file, " + e.toString();
                e.printStackTrace();
            }

            save();
        }
    }

    private void save() {
        // Delete file if exists
        File configFile = getConfigFile();
        // An existing file is deleted and recreated empty before FileWriter writes the whole
        // product object into it.
        if (configFile.exists()) {
            configFile.delete();
            createConfigFile();
        }

        try {
            BufferedWriter out = new BufferedWriter(new FileWriter(CONFIG_FILE_PATH));
            out.write(jsonProducts.toString());
            out.close();
        }
        catch (IOException e) {
            errorMessage = "Amazon SDK Tester :\n Can't save JSON config file, " + e.toString();
            e.printStackTrace();
        }
    }

    private boolean load() {
        // Reads only when external storage is mounted; an empty or malformed file leaves
        // jsonProducts null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String content = readFile();
            if (content != null) {
                try {
                    jsonProducts = new JSONObject(content);
                } catch (JSONException e) {
                    errorMessage = "Amazon SDK Tester :\n Can't read JSON config file format.";
                    e.printStackTrace();
                }
            }
        }
        else {
            errorMessage = "Amazon SDK Tester :\n Can't read external storage. Is the media mounted?";
        }

        return isLoaded();
    }

    private File getConfigFile() {
        File sdkTesterConfig = new File(CONFIG_FILE_PATH);
        return sdkTesterConfig;
    }

    private void createConfigFile() {
        File sdkTesterConfig = getConfigFile();
        try {
            sdkTesterConfig.createNewFile();
        } catch (IOException e) {
            errorMessage = "Amazon SDK Tester :\n Can't create file : amazon.sdktester.json.";
            e.printStackTrace();
        }
    }

    private String readFile() {
        File sdkTesterConfig = getConfigFile();
        if (!sdkTesterConfig.exists()) {
            // A missing file is created empty first, so the read below has a file to open.
            createConfigFile();
        }

        String result = null;
        try {
            result = AFAmazonTesterAccess.readFileAsString(sdkTesterConfig.getAbsolutePath());
        } catch (IOException e) {
            errorMessage = "Amazon SDK Tester :\n Can't read file : amazon.sdktester.json.";
            e.printStackTrace();
        }

        return result;
    }

    public boolean isLoaded() {
        return jsonProducts != null;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public static String readFileAsString(String filePath) throws java.io.IOException{
        // Reads in 1024-char chunks until read returns -1; only the numRead chars of each chunk
        // are appended, so a short final read adds no leftover characters.
        StringBuffer fileData = new StringBuffer(1000);
        BufferedReader reader = new BufferedReader(
                new FileReader(filePath));
        char[] buf = new char[1024];
        int numRead = 0;
        while((numRead=reader.read(buf)) != -1){
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);
            buf = new char[1024];
        }
        reader.close();
        return fileData.toString();
    }

}
