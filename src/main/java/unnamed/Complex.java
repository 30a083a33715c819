/*
 * Holds a complex number as two doubles, and each arithmetic method returns a new instance,
 * leaving both operands unchanged.
 */
package unnamed;

public class Complex{
    public double real;
    public double imaginary;
    public Complex(double real,double imaginary){
        this.real = real;
        this.imaginary = imaginary;
    }

    public Complex(double val){
        this.real = val;
        this.imaginary = 0;
    }

    /**
     * This is the root of real squared minus imaginary squared, not the modulus: (5,3) gives
     * sqrt(16) = 4. When the imaginary part outweighs the real part the root is NaN, which
     * Math.round turns into 0.
     */
    public int roundedSqrtDifference(){
        return (int)Math.round(Math.sqrt(this.real * this.real - this.imaginary * this.imaginary));
    }
    public Complex subtract(Complex c2){
        return new Complex(this.real - c2.real,this.imaginary - c2.imaginary);
    }

    public Complex add(Complex c2){
        return new Complex(this.real + c2.real,this.imaginary + c2.imaginary);
    }

    /**
     * (a+bi)(c+di) = (ac−bd) + (ad+bc)i, so (1,2)×(3,4) gives (−5,10).
     */
    public Complex multiply(Complex c2){
        return new Complex(this.real*c2.real - this.imaginary*c2.imaginary,this.real*c2.imaginary + this.imaginary*c2.real);
    }
}
