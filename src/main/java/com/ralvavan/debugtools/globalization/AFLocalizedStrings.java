package com.ralvavan.debugtools.globalization;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Singleton used to manage localized strings. It provides automatic detection
 * of device language and string retrieval.
 * 
 */
public class AFLocalizedStrings {

    /**
     * Created lazily by getInstance; the language is fixed from the device locale at that point
     * unless setLanguage changes it later.
     */
    private static AFLocalizedStrings _instance;
    
    public static final String FR = "FR";
    public static final String EN = "EN";
    
    public static final String debugtools_mail_subject = "debugtools_mail_subject";
    public static final String debugtools_mail_header = "debugtools_mail_header";
    
    private String _currentLanguage;
    
    private Map<String, String> resourcesEN;
    private Map<String, String> resourcesFR;
    
    /**
     * Default constructor. 
     */
    private AFLocalizedStrings(){
        // Language is either set to the one detected if it is supported, or default value.
        if(Locale.getDefault().equals(Locale.FRANCE) || Locale.getDefault().equals(Locale.FRENCH))
            _currentLanguage = FR;
        else
            _currentLanguage = EN;
        // Both tables are built here, so getString can rely on them being non-null for the life of
        // the instance.
        initialize();
    }
    
    /**
     * Returns instance of the localized string.
     * 
     * @return
     */
    public synchronized static AFLocalizedStrings getInstance() {
        // The synchronized getInstance keeps two threads from building separate instances on first
        // use.
        if (_instance == null) {
            _instance = new AFLocalizedStrings();
        }
        return _instance;
    }
    
    /**
     * Loads localized strings.
     */
    private void initialize(){
        resourcesFR = new HashMap<String, String>();
        // The -appName- marker is left in the text for the caller to substitute.
        resourcesFR.put(debugtools_mail_subject, "Rapport d'Erreur, -appName- Android");
        resourcesFR.put(debugtools_mail_header, "Une erreur est survenue lors de votre dernière utilisation de -appName-, cliquez sur 'Envoyer' pour nous permettre de corriger cette erreur.");
        
        resourcesEN = new HashMap<String, String>();
        resourcesEN.put(debugtools_mail_subject, "Error Report, -appName- Android");
        resourcesEN.put(debugtools_mail_header, "An error occured in your last session with -appName-, please click 'Send' to help us fixing this problem.");
    }
    
    /**
     * Manually forces language of localized string.
     * 
     * @param language
     * @return boolean, true if language succesfully switched
     */
    public boolean setLanguage(String language){
        boolean success = false;
        // Only the exact codes "FR" and "EN" are accepted; a null, lowercase or unknown code
        // leaves the current language unchanged and returns false.
        if(language!=null && (language.equals(FR) || language.equals(EN))){
            _currentLanguage = language;
            success = true;
        }
        return success;
    }
    
    /**
     * Returns a string in the current language from its key.
     * 
     * @param key
     * @return
     */
    public String getString(String key){
        // Returns null for a key that is not in the table, because the map lookup replaces this
        // default.
        String value = "";
        if (_currentLanguage.equals(FR)) {
            value = resourcesFR.get(key);
        } else if (_currentLanguage.equals(EN)) {
            value = resourcesEN.get(key);
        }
        
        return value;
    }
}
