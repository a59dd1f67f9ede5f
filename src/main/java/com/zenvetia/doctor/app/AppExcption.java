/*
 * A checked exception type with no added fields or constructors.
 */
package com.zenvetia.doctor.app;

public class AppExcption extends Exception {
}
