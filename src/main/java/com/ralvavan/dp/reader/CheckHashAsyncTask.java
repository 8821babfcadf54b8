/*
 * Checks a document folder against an expected hash in the background and reports the result as a
 * boolean to a listener. doInBackground builds two candidate package hashes from the folder's
 * files. It turns each candidate into a value through DPManifest.androidHash with the issue id,
 * and succeeds if either equals the expected value. Files with a listed extension are hashed in
 * full, and all other files only up to their first MAX_SIZE bytes. The two candidates join the
 * same per-file MD5 strings in two orders: sorted path order and sorted hash order.
 */
package com.ralvavan.dp.reader;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ralvavan.dp.utils.DPManifest;
import com.ralvavan.utils.FileUtils;
import com.ralvavan.utils.crypto.CryptoUtils;
import com.ralvavan.utils.crypto.MD5;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class CheckHashAsyncTask extends AsyncTask<Void, Integer, Boolean>
{
    
    public interface OnHashCheckedListener 
    {
        /**
         * <b>Called when the hash is checked.</b>
         * @param isHashOK If the hash is ok or not.
         */
        void onHashChecked(boolean isHashOK);
    }

    /**
     * MAX_SIZE is 40 * 1024 = 40960 bytes, the length of the prefix hashed for files whose
     * extension is not in the list below.
     */
    private static int MAX_SIZE = 40*1024;

    /**
     * Files whose extension appears in this list are read and hashed in full.
     */
    private static List<String> extensions;

    
    static 
    {
        extensions = new ArrayList<String>(Arrays.asList(new String[] {".proj", ".xml"}));
    }

    private Context _context;
    private OnHashCheckedListener _onHashCheckedListener;
    private String _documentPath;
    private String _issueID;
    private String _hashAndroid;
    
    /**
     * <b>Create a CheckHashAsyncTask.</b>
     */
    public CheckHashAsyncTask(Context c, OnHashCheckedListener onHashCheckedListener, String documentPath, String issueID, String hashAndroidFileName) 
    {
        super();
        this._context = c;
        this._onHashCheckedListener = onHashCheckedListener;
        this._documentPath = documentPath;
        this._issueID = issueID;
        this._hashAndroid = hashAndroidFileName;
    }

    @Override
    protected Boolean doInBackground(Void... params) 
    {
        // Exclusion matches the bare file name, so these files are skipped at any depth of the
        // recursive listing.
        List<String> excludeFiles = new ArrayList<String>();
        excludeFiles.add(".nomedia");
        excludeFiles.add(".readerpersistence");
        
        List<String> hashes = generatePackageHash(_documentPath, excludeFiles);
        
        boolean isSuccess = false;
        
        // Each candidate package hash is tried in turn, and the loop stops at the first one that
        // matches.
        for (String h : hashes) 
        {
            String hashUserBundle = DPManifest.androidHash(_context, _issueID, h);
            
            // A null or empty expected value never matches, because equals(null) is false and the
            // length check rejects an empty string.
            if (hashUserBundle.equals(_hashAndroid) && _hashAndroid.length() > 0) 
                isSuccess = true;
            else
                isSuccess = false;
              
            if (isSuccess)
                break;
        }
        
        // The result is false when the candidate list is empty, which happens when the path is not
        // a directory or an IO error occurred.
        return isSuccess;
    }       
    
    /**
     * Returns two MD5 strings, the path-order candidate first and the sorted-hash candidate
     * second. It returns an empty list when the path is not a directory or any file fails to read,
     * because candidates are added only after every file succeeds.
     */
    private List<String> generatePackageHash(String zaveDirectoryPath, List<String> excludeFiles) 
    {
        List<String> packageHash = new ArrayList<String>();
        List<String> hashes = new ArrayList<String>();
        
        File zaveDir = new File(zaveDirectoryPath);

        // This buffer is reused for every file of MAX_SIZE bytes or more, so large files do not
        // each allocate a new array.
        byte[] maxBuff = new byte[MAX_SIZE];
        
        try 
        {
            if (zaveDir.isDirectory())
            {                    
                List<File> files = FileUtils.listFiles(zaveDir, null, true);
                // Files are sorted by path so that hashV1 concatenates the per-file hashes in a
                // repeatable order.
                Collections.sort(files);
                
                StringBuilder hashTmp = new StringBuilder();
                StringBuilder hashV1 = new StringBuilder();
                
                for (File zaveFile : files) 
                {
                    if (excludeFiles != null) 
                    {
                        if (excludeFiles.contains(zaveFile.getName()))
                            continue;
                    }
                    
                    // hashTmp is cleared so it holds only the current file's MD5.
                    hashTmp.setLength(0);
                    
                    InputStream is = new FileInputStream(zaveFile);
                    
                    try {
                            byte[] buffer;
                            
                            if (extensions.contains(FileUtils.getExtension(zaveFile)))
                            {
                                buffer = new byte[(int) zaveFile.length()];
                                is.read(buffer); // the whole file content is hashed
                            }
                            else
                            {
                                // For a 100000-byte file, size is 40960 and the shared buffer is
                                // used; a 1000-byte file gets an exact 1000-byte buffer. The
                                // buffer must fit short files exactly, because the whole buffer is
                                // hashed.
                                int size = Math.min((int) zaveFile.length(), MAX_SIZE);
                                
                                if (size < MAX_SIZE)
                                {
                                    buffer = new byte[size];
                                }
                                else
                                {
                                    buffer = maxBuff;
                                }   
                                
                                is.read(buffer); 
                            }
                            
                            /** We append to the string buffer all files MD5 from <i>CryptoUtils</i> */
                            hashTmp.append(CryptoUtils.md5(buffer));
                            // hashV1 accumulates the per-file MD5 strings in sorted path order.
                            hashV1.append(hashTmp.toString());
                            
                            // The same string is also kept in a list so it can be reordered for
                            // the second candidate.
                            hashes.add(hashTmp.toString());
                        }
                        finally 
                        {
                            is.close();
                        }
                }
                
                // Sorting the per-file hashes makes hashV2 independent of file names and paths,
                // and depend only on file contents.
                Collections.sort(hashes);
                StringBuilder hashV2 = new StringBuilder();
                
                for (String h : hashes)
                    hashV2.append(h);
    
                packageHash.add(MD5.getHashString(hashV1.toString()));
                packageHash.add(MD5.getHashString(hashV2.toString()));
            }
        } 
        catch (IOException e) 
        {
            // The error is logged and an empty list is returned, which makes the check report
            // false.
            Log.e("Manifest", "Error when create Package hash : " + e.getMessage());
        }
        
        return packageHash;
    }
    
    @Override
    protected void onPostExecute(Boolean result) 
    {
        super.onPostExecute(result);
        // AsyncTask runs this on the UI thread, so the listener is called there.
        performHashChecked(result);
    }

    /**
     * This can also be called directly, and it does nothing when no listener was given.
     */
    public void performHashChecked(boolean isHashOK) 
    {
        if (_onHashCheckedListener != null)
            _onHashCheckedListener.onHashChecked(isHashOK);
    }
    
}
