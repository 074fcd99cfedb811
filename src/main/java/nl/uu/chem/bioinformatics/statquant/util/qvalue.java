/*
 * Estimates q-values from p-values. Each constructor copies the first length p-values and sets a
 * lambda grid, either given or 0.00 to 0.99 in steps of 0.01. q_values estimates pi0 at every
 * lambda, fits a cubic spline through those estimates and reads it at the last lambda. It then
 * ranks the p-values, scales each by pi0 times their count over its rank, and makes the result
 * non-decreasing in p. Each call recomputes from the stored arrays and overwrites the same q array
 * it returns.
 */
package nl.uu.chem.bioinformatics.statquant.util;

import flanagan.interpolation.CubicSpline;

/**
 * Estimates q-values from a list of p-values.
 * 
 */

public class qvalue {

    double[] p_values;
    int p_length;

    double[] lambda_values;
    int lambda_length;

    double t_thresold;
    private double pi_0_estimator;

    private double[] range_pi_0;
    private double[] range;
    private double[] q;
    boolean robust = true;
       
    /**
     * Only the first length and length_l entries are copied, so those counts must not exceed the
     * sizes of the arrays passed in.
     */
    public qvalue(double[] p, int length,double[] lambda,int length_l ){
        p_length=length;
        p_values = new double[p_length];
        for(int index=0;index<p_length;index++){
            p_values[index]=p[index];
        }
        
        lambda_length=length_l;
        lambda_values=new double[lambda_length];
        for(int index=0;index<lambda_length;index++){
            lambda_values[index]=lambda[index];
        }
        range_pi_0= new double[lambda_length];
        q = new double[p_length];
    }
    
    public qvalue(double[] p,int length){
        p_length=length;
        p_values = new double[p_length];
        for(int index=0;index<p_length;index++){
            p_values[index]=p[index];
        }   
        // The default grid is built by repeated addition of 0.01, so its last value is about 0.99,
        // with the rounding that repeated addition brings.
        lambda_length=100;
        lambda_values=new double[lambda_length];
        
        lambda_values[0]= 0.0d;
        for(int index=1;index<lambda_length;index++){
            lambda_values[index]=lambda_values[index-1]+0.01;
        }   
        range_pi_0= new double[lambda_length];
        q = new double[p_length];
    }
    
    public qvalue(Object[] p,int length){
        p_length=length;
        p_values = new double[p_length];
        for(int index=0;index<p_length;index++){
            // Each entry is read through its string form at float precision and then widened, so a
            // Double 0.1 becomes the float nearest 0.1.
            p_values[index]=Float.parseFloat(p[index].toString());
          
        }
        lambda_length=100;
        lambda_values=new double[lambda_length];
        
        lambda_values[0]= 0.0d;
        for(int index=1;index<lambda_length;index++){
            lambda_values[index]=lambda_values[index-1]+0.01;
        }   
       
        range_pi_0= new double[lambda_length];
        q = new double[p_length];
        q = new double[p_length];
        
    }
    
    public double[] q_values() {
     

        long count=0;
        double count_v=0;

        // estimate pi0 for each lambda
        for (int index=0;index<lambda_length;index++){
            count=0;
            count_v=0;
            for(int index_1=0;index_1<p_length;index_1++){                
                if (p_values[index_1] >= lambda_values[index]){
                    // count_v sums the p-values themselves, so values below 1 count in full.
                    count=count+1;count_v=count_v+p_values[index_1];
                }
            }
            // A lambda with no p-values at or above it gets pi0 1, the cautious bound, which avoids
            // dividing by zero and keeps q-values from all becoming 0.
            if (count!=0&count_v!=0){
                // For example, lambda 0.5 with p-values 0.6 and 0.8 at or above it gives 1.4 / (2
                // * 0.5) = 1.4.
                range_pi_0[index] = count_v/(count*(1.0d-lambda_values[index]));
                
            }else
                range_pi_0[index] = 1.0d;
        }
        
        CubicSpline cs = new  CubicSpline(lambda_values,range_pi_0);
        
        // extimate pi0
        pi_0_estimator=cs.interpolate(lambda_values[lambda_values.length-1]);
        // The spline value can exceed 1, as the 1.4 above would, so it is capped at 1.
        if (pi_0_estimator >1.0d)
            pi_0_estimator=1d;
        
      
        // calculate the rank of each p-value

        int[] rank_p = new int[p_length];
        
       
       // Rank is 1 plus the number of strictly smaller p-values, so ties share a rank: p-values
       // {0.3, 0.1, 0.3} get ranks {2, 1, 2}.
       for(int index=0; index< p_length; index++)
        {
            rank_p[index]=1;
            for(int index_j=0;index_j<index; index_j++){
               if(p_values[index] > p_values[index_j]){
                   rank_p[index]=rank_p[index]+1;

               }else{           
                  if(p_values[index] < p_values[index_j]){
                    rank_p[index_j]=rank_p[index_j]+1;                    
                  }
               }
            }
        }
        for(int t=0;t< p_values.length;t++){
        }
       
         
       for(int index=0;index<p_length;index++){
           // For example, pi0 0.8, p 0.1, three p-values and rank 1 give 0.8 * 0.1 * 3 / 1 = 0.24,
           // and any result above 1 is capped.
           q[index]=pi_0_estimator*p_values[index]*p_length/rank_p[index];
           if(q[index]>1.0)q[index]=1.0;
           
       }
       // A q-value is the smallest such value over all p-values at or above its own, so q never
       // falls as p rises.
       double[] q_raw = q.clone();
       for(int index=0;index<p_length;index++){
           for(int index_j=0;index_j<p_length;index_j++){
               // For example, p-values 0.1 and 0.2 with raw q-values 0.3 and 0.25 leave the
               // q-value for 0.1 at 0.25.
               if(p_values[index_j] >= p_values[index] && q_raw[index_j] < q[index])q[index]=q_raw[index_j];
           }
       }
        
        for(int t=0;t< p_values.length;t++){
            
        }      
       return q;
       
    }       
}
