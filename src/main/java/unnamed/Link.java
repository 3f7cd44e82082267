package unnamed;

/**
 * Linked entry holding a time, a value and a payload.
 */
class Link {
   long time;
   long value;
   Object payload;

   /** Next link in this chain. */
   Link next;

   protected final Object clone() {
      Link c = new Link();
      c.time = this.time;
      c.value = this.value;
      c.payload = this.payload;
      // Copies the rest of the chain recursively, one stack frame per link; payload is shared, not
      // copied.
      c.next = (this.next != null) ? (Link) this.next.clone() : null;

      return c;
   }
}
