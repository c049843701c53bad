package com.telnorix.imaging.math;

import java.awt.Point;
import java.awt.geom.Point2D;

import org.apache.commons.math3.exception.TooManyIterationsException;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresBuilder;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresOptimizer;
import org.apache.commons.math3.fitting.leastsquares.LevenbergMarquardtOptimizer;
import org.apache.commons.math3.fitting.leastsquares.MultivariateJacobianFunction;
import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.QRDecomposition;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;
import org.apache.commons.math3.util.Pair;
import org.apache.log4j.Logger;

/**
 * Least squares circle fit. initialize takes an algebraic fit as the first guess; minimize
 * refines it on the geometric distances |p - c| - r with Levenberg-Marquardt.
 */
public class CircleFitting {

	private Logger logger = Logger.getLogger(this.getClass());

	private Point[] points;
	private double centerX;
	private double centerY;
	private double radius;

	public CircleFitting() {
	}

	/**
	 * Stores the points and makes the first guess from every k-th point (from all of them when
	 * that leaves fewer than three).
	 * 
	 * @param points at least three points, not all on one line
	 * @param k sampling step for the first guess
	 */
	public void initialize(Point[] points, int k) {
		// Fewer than three points cannot fix a circle.
		if (points.length < 3) {
			throw new IllegalArgumentException("A circle needs at least 3 points, got " + points.length);
		}
		this.points = points;
		// A k below 1 counts as 1. There are ceil(length/step) rows: 10 points with k 4 use 0, 4,
		// 8; 7 points with k 4 would leave 2 rows, so all 7 are used.
		int step = Math.max(1, k);
		if ((points.length + step - 1) / step < 3) {
			step = 1;
		}
		int n = (points.length + step - 1) / step;
		// x^2 + y^2 + D x + E y + F = 0
		RealMatrix a = new Array2DRowRealMatrix(n, 3);
		RealVector b = new ArrayRealVector(n);
		// i stays below points.length because row < n = ceil(length/step).
		for (int i = 0, row = 0; row < n; i += step, row++) {
			double x = points[i].x;
			double y = points[i].y;
			a.setRow(row, new double[] { x, y, 1 });
			b.setEntry(row, -(x * x + y * y));
		}
		// QR gives the least squares solution of the overdetermined system. Collinear points make
		// the matrix singular, and the solver throws.
		RealVector def = new QRDecomposition(a).getSolver().solve(b);
		// From x^2 + y^2 + D x + E y + F = 0: centre (-D/2, -E/2), r^2 = cx^2 + cy^2 - F. For
		// centre (3,4), radius 5: D -6, E -8, F 0, r = sqrt(9 + 16) = 5.
		centerX = -def.getEntry(0) / 2;
		centerY = -def.getEntry(1) / 2;
		radius = Math.sqrt(centerX * centerX + centerY * centerY - def.getEntry(2));
		logger.debug("Initial circle :: (" + centerX + ", " + centerY + ") r=" + radius);
	}

	/**
	 * Refines centre and radius.
	 * 
	 * @param maxIter maximum number of iterations
	 * @param innerThreshold convergence when the centre and radius move less than this (pixels)
	 * @param outerThreshold relative change of the cost that counts as converged
	 * @return the root mean square distance of the points from the circle
	 */
	public double minimize(int maxIter, double innerThreshold, double outerThreshold) {
		final int n = points.length;
		MultivariateJacobianFunction model = (RealVector p) -> {
			double cx = p.getEntry(0);
			double cy = p.getEntry(1);
			double r = p.getEntry(2);
			RealVector value = new ArrayRealVector(n);
			RealMatrix jacobian = new Array2DRowRealMatrix(n, 3);
			for (int i = 0; i < n; i++) {
				double dx = cx - points[i].x;
				double dy = cy - points[i].y;
				double d = Math.hypot(dx, dy);
				// The residual is the signed distance from the circle. The target of zeros drives
				// all of them towards 0.
				value.setEntry(i, d - r);
				// At a point on the centre the derivative is undefined and is taken as 0.
				jacobian.setEntry(i, 0, d == 0 ? 0 : dx / d);
				jacobian.setEntry(i, 1, d == 0 ? 0 : dy / d);
				jacobian.setEntry(i, 2, -1);
			}
			return new Pair<RealVector, RealMatrix>(value, jacobian);
		};
		LeastSquaresBuilder builder = new LeastSquaresBuilder()
				.start(new double[] { centerX, centerY, radius })
				.model(model)
				.target(new double[n])
				.maxIterations(maxIter)
				.maxEvaluations(maxIter * 10)
				.checker((iteration, previous, current) -> current.getPoint().getDistance(previous.getPoint()) < innerThreshold);
		LevenbergMarquardtOptimizer optimizer = new LevenbergMarquardtOptimizer()
				.withCostRelativeTolerance(outerThreshold)
				.withParameterRelativeTolerance(outerThreshold);
		try {
			LeastSquaresOptimizer.Optimum optimum = optimizer.optimize(builder.build());
			centerX = optimum.getPoint().getEntry(0);
			centerY = optimum.getPoint().getEntry(1);
			// The radius is reported non-negative.
			radius = Math.abs(optimum.getPoint().getEntry(2));
			logger.debug("Circle fitted in " + optimum.getIterations() + " iterations");
			return optimum.getRMS();
		} catch (TooManyIterationsException e) {
			// The first guess stays.
			logger.warn("Circle fit did not converge in " + maxIter + " iterations");
			// NaN marks a missing fit; no real RMS is NaN.
			return Double.NaN;
		}
	}

	public Point2D.Double getCenter() {
		return new Point2D.Double(centerX, centerY);
	}

	public double getRadius() {
		return radius;
	}
}
