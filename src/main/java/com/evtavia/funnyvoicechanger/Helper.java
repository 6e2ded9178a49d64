/*
 * Holds app-wide static strings: an asset font file name, the text used when sharing the app, two
 * store page URLs, and the FileProvider authority that OpenFileUtils passes when building content
 * URIs.
 */
package com.evtavia.funnyvoicechanger;

public class Helper {
    /**
     * MetaFont loads this same asset name directly rather than reading this field.
     */
    public  static String FontStyle="Ubuntu-Reguler.ttf";
    public  static String share_string="Hey!Check Out Voice Changer App Amazing effects: normal, helium, hexafluoride, fast, slow, cave, chipmunk, monster, alien, big sound, small sound, bee, death….!!!";
    public  static String store_link="https://play.google.com/store/apps/details?id=com.evtavia.funnyvoicechanger";
    /**
     * The authority of the app's FileProvider, as declared in the manifest.
     */
    public  static String file_provider="com.evtavia.funnyvoicechanger.provider";
    public  static String developer_link="https://play.google.com/store/apps/developer?id=Sigma+App+Solution";


}
