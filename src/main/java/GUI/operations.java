/*
 * Enum with two constants, next and prev, and no other members.
 */
package GUI;

public enum operations {next,prev};
