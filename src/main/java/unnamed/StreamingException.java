package unnamed;

/**
 * Thrown when a streaming connection cannot be established.
 */
public class StreamingException extends Exception {
   /**
    * StreamingClient throws this with the same message after a timeout and after a refused
    * attempt.
    */
   public StreamingException(final String message) {
      super(message);
   }
}
