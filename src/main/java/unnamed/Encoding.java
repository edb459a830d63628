/*
 * Wraps one non-null name as a value: equality, hash and text form all depend only on that name.
 */
package unnamed;

public final class Encoding {

  public final String name;

  public Encoding(String name){
      // Rejecting null here lets equals and hashCode call methods on name without checking it.
      if (name == null) {
          throw new NullPointerException("name is null");
      }

      this.name=name;
  }


  public static Encoding of(String name){
      return new Encoding(name);
  }


  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    else if(!(o instanceof Encoding)){
        return false;
    }
    else{
        Encoding other=(Encoding) o;
        return this.name.equals(other.name);
    }
  }

  @Override
  public int hashCode() {
    // The name's hash is XORed with 1000003. Equal names therefore give equal hashes, as equals
    // requires.
    int h = 1000003;
    h ^= name.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "Encoding{"
        + "name=\"" + name + "\""
        + "}";
  }

    public String getName() {
        return name;
    }
}
