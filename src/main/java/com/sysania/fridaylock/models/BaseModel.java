/*
 * Serializable models that report success through noErrors and a message through getError.
 */
package com.sysania.fridaylock.models;

public abstract class BaseModel extends ConvertModel {
    public abstract boolean noErrors();

    public abstract String getError();

}
