/*
 * Evaluates the Lagrange polynomial through the known points (X, Y) at every X0 value, returning
 * one interpolated y per X0 entry.
 */
package com.kevin.lib.Math;

public class NumericlAnalysis {
  /**
   * <pre>
   * 拉格朗日插值法
   * 由已知点 (X, Y) 求出 X0 中每个点对应的插值 y
   * </pre>
   */   
  public static Double[] Lag_interpolation_method(Double[] X, Double[] Y, Double[] X0){
  	int m = X.length;
  	int n = X0.length;
  	Double Y0[] = new Double[n];
      for(int k=0;k<n;k++){
          //遍历每个点,分别求出对应的值
          double y0 = 0;  //初始化y值为0
          for(int i=0;i<m;i++){
      double Li_y = 1;
      for(int j=0;j<m;j++){
          if(j==i){
          	continue;
          }
          // Multiplies in (x - X[j]) / (X[i] - X[j]); X values must be distinct, otherwise the
          // divisor is zero.
          Li_y = (X0[k]-X[j]) * Li_y / (X[i]-X[j]);
      }
      Li_y *= Y[i];
      y0 += Li_y;
          }
          Y0[k]=y0;
      }
  	return Y0;
  }
    
}
