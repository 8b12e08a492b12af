package app.age;

import source.DateSource;

import filter.Filter;

import java.util.Date;

/**
 * Accepts if the date given is not older than the maximum age in seconds
 * (date is greater than or equal to current time - maxAgeSeconds)
 */
public final class MaxAgeFilter extends Filter {

   private int maxAgeSeconds;
   private static final long serialVersionUID = 1592714210688163496L;
   private static int seed = (int)System.nanoTime();
   
   public MaxAgeFilter(int maxAgeSeconds) {
      this.maxAgeSeconds = maxAgeSeconds;
   }
   
   public int getMaxAgeSeconds() {
      return maxAgeSeconds;
   }
   
   @Override
   public boolean accepts(DateSource tsProvider) {
       Date releaseDate;
       
       try {
          releaseDate = tsProvider.getDate();
       } catch(Exception e) {
          return false;
       }
       
       if(releaseDate == null) return false;
       
       // The multiply is done in long because of 1000L, so large ages cannot overflow int. For
       // example, 3600 puts the cutoff 3,600,000 ms before now.
       return (releaseDate.getTime() >= System.currentTimeMillis() - maxAgeSeconds * 1000L);
   }

   @Override
   public boolean equals(Object obj) {
      if(!(obj instanceof MaxAgeFilter)) 
         return false;
      // Equality and hashCode depend only on maxAgeSeconds.
      return maxAgeSeconds == ((MaxAgeFilter)obj).maxAgeSeconds;
   }
   
   @Override
   public int hashCode() {
      return maxAgeSeconds;
   }
   
}
