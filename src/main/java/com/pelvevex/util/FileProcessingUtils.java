/*
 * A utility class that declares no members.
 */
package com.pelvevex.util;

public class FileProcessingUtils {

}
