/*
 * Declares an empty public class with no fields or methods.
 */
package tw.com.dorvavan.onlineregapp.utils;

public class MyCommon {

}
