/*
 * Four labels; the enum carries no data or behaviour beyond its constants.
 */
package app.wire;

/** The label before a field in a schema key ("SINGULAR type name"), or MESSAGE for a nested message. */
public enum FieldLabel {
  SINGULAR,
  OPTIONAL,
  REPEATED,
  MESSAGE
}
