/*
 * Assigns four consecutive ids in declaration order, so FIRST is 900000000 and FOURTH 900000003.
 */
package com.qualelin.api.mapcore;

public class IdConstants
{
    private static int nextId = 900000000;

    public static final int FIRST = nextId++;
    public static final int SECOND = nextId++;
    public static final int THIRD = nextId++;
    public static final int FOURTH = nextId++;
}
