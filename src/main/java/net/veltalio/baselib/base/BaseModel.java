package net.veltalio.baselib.base;

/**
 * Common base of the watch library's data models.
 */
public class BaseModel {
}
